package com.alrarel.browser.helpers;

import android.util.Log;

import com.alrarel.browser.utilities.SharedPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Notes that this install has crashed, and with what, before the crash goes on to the handler
 * that was there before.
 */
public class ExceptionTrackingHelper {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Installs the handler once per process.
     */
    public static void initialize() {
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                recordCrash(throwable);
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    static void recordCrash(Throwable throwable) {
        SharedPrefs.getInstance().edit()
                .putBoolean("app_install_has_crashed", true)
                .putString("app_install_last_crashing_throwable", Log.getStackTraceString(throwable))
                .commit();
    }
}
