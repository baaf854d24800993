// Stand-in for Chromium's org.chromium.base.TraceEvent (Chromium is the browser host this app is
// built on and is not in the tree). There is no trace recorder here: the events are dropped.
package org.chromium.base;

public class TraceEvent {
    private TraceEvent() {}

    public static void begin(String name) {}

    public static void end(String name) {}

    public static void instant(String name) {}
}
