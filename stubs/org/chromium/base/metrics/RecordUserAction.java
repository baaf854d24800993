// Stand-in for Chromium's org.chromium.base.metrics.RecordUserAction (Chromium is the browser host
// this app is built on and is not in the tree). There is no metrics service here: actions are
// dropped.
package org.chromium.base.metrics;

public class RecordUserAction {
    private RecordUserAction() {}

    public static void record(String action) {}
}
