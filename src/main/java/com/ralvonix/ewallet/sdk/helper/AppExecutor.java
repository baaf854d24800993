package com.ralvonix.ewallet.sdk.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dispatches work to the UI thread or to a background thread.
 */
public class AppExecutor {

    private static final String TAG = AppExecutor.class.getSimpleName();

    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * Runs the task on the UI thread.
     */
    public static void dispatch(Runnable task) {
        ThreadHelper.runOnUiThread(task);
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }
}
