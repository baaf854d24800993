// Stand-in for Chromium's org.chromium.base.ThreadUtils (Chromium is the browser host this app is
// built on and is not in the tree): the UI thread is the main looper's thread.
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler sUiHandler;

    private static synchronized Handler getUiThreadHandler() {
        if (sUiHandler == null) sUiHandler = new Handler(Looper.getMainLooper());
        return sUiHandler;
    }

    /** Runs at once when called on the UI thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        if (runningOnUiThread()) {
            r.run();
        } else {
            getUiThreadHandler().post(r);
        }
    }

    /** Always posts, even from the UI thread. */
    public static void postOnUiThread(Runnable task) {
        getUiThreadHandler().post(task);
    }

    public static boolean runningOnUiThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
