/*
 * Sets Chromium's usage-and-crash-reporting preference from the "browser_upload_minidumps_ff"
 * experiment once the experiment data has loaded. initialize registers that callback at most once
 * per process, guarded by an atomic flag.
 */
package com.alrarel.browser.helpers;

import android.util.Log;

import com.alrarel.browser.managers.ExperimentManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.chrome.browser.preferences.privacy.PrivacyPreferencesManager;

public class MinidumpUploadHelper {
    private static final String TAG = MinidumpUploadHelper.class.getSimpleName();
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static boolean uploadMinidumps = false;

    public static void initialize() {
        // compareAndSet lets only the first caller, across threads, register the callback; every
        // later call logs and returns.
        if (!initialized.compareAndSet(false, true)) {
            Log.w(TAG, "Minidump uploading already enabled");
            return;
        }

        initializeMinidumpUploadHelper();
    }

    private static void initializeMinidumpUploadHelper() {
        ExperimentManager.addExperimentDataLoadedCallback(
                () -> initializeWithExperimentData());
    }

    private static void initializeWithExperimentData() {
        int experimentVariant =
                ExperimentManager.getExperimentVariant(
                        "browser_upload_minidumps_ff");
        // Any positive variant enables uploads; 0 or a negative value disables them.
        uploadMinidumps = experimentVariant > 0;
        Log.w(TAG, "Minidump uploads FF: " + String.valueOf(experimentVariant));

        // Let chromium know whether crash reporting is enabled
        PrivacyPreferencesManager.getInstance()
                .setUsageAndCrashReporting(uploadMinidumps);
    }
}
