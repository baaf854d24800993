package ru.pelraro.android.mytarget;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public final class MyTargetLog {
    private static final String TAG = "MyTarget";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
