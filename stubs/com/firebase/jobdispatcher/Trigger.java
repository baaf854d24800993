// Stand-in for Firebase JobDispatcher's Trigger: when a job may run, in seconds from scheduling.
package com.firebase.jobdispatcher;

public final class Trigger {
    public final int windowStart;
    public final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window: " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }
}
