package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.constant.UiEvent;

/**
 * Logs SDK analytics events as counters (see {@link Counter}); they are sent with the next
 * counter flush.
 */
public class AnalyticsLogger {

    private static final String TAG = AnalyticsLogger.class.getSimpleName();

    public static void logEvent(Context context, UiEvent... events) {
        Counter.count(context, events);
    }

    public static void logEvent(Context context, String... keys) {
        Counter.count(context, keys);
    }
}
