package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

/**
 * Flushes the queued counters; run on its own thread by {@link Counter#flushCountersAsync}.
 */
final class CounterFlushTask implements Runnable {

    final Context context;

    CounterFlushTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Counter.flushCounters(context);
    }
}
