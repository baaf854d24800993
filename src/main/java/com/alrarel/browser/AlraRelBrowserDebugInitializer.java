/*
 * Debug-time initialization hook that runs at most once and only after the native library has
 * loaded. initialize claims an atomic flag, checks the native loader, and then calls
 * initializeImpl, which has an empty body.
 */
package com.alrarel.browser;

import android.app.Application;

import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.Log;
import org.chromium.base.library_loader.LibraryLoader;

public class AlraRelBrowserDebugInitializer {
    private static final String TAG = AlraRelBrowserDebugInitializer.class.getSimpleName();

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static void initializeImpl(Application application) {
    }

    public static void initialize(Application application) {
        // Only the first caller wins compareAndSet, even across threads. The flag is set before
        // the native check, so a call that throws leaves later calls logging and returning.
        if (!initialized.compareAndSet(false, true)) {
            Log.d(TAG, "Already initialized, nothing to do");
            return;
        }

        if (!LibraryLoader.isInitialized()) {
            throw new RuntimeException(
                    "Cannot initialize alraRel browser dependencies before native initialization");
        }

        initializeImpl(application);
    }
}
