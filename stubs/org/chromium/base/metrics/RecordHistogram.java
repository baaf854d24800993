// Stand-in for Chromium's org.chromium.base.metrics.RecordHistogram (Chromium is the browser host
// this app is built on and is not in the tree). There is no metrics service here: samples are
// dropped.
package org.chromium.base.metrics;

import java.util.concurrent.TimeUnit;

public class RecordHistogram {
    private RecordHistogram() {}

    public static void recordBooleanHistogram(String name, boolean sample) {}

    public static void recordTimesHistogram(String name, long duration, TimeUnit timeUnit) {}

    public static void recordMediumTimesHistogram(String name, long duration, TimeUnit timeUnit) {}
}
