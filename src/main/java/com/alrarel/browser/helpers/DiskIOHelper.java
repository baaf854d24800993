package com.alrarel.browser.helpers;

import java.io.Closeable;
import java.io.IOException;

import org.chromium.base.Log;

public class DiskIOHelper {
    private static final String TAG = DiskIOHelper.class.getSimpleName();

    /**
     * Closes the stream if there is one; a failure to close is logged, not thrown.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed to close stream", e);
        }
    }
}
