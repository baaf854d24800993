package com.alrarel.browser.helpers;

import android.content.Context;

import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;

/**
 * Sets up the Firebase app that push messages and the instance id need. The wallet SDK's
 * FcmTokenHelper does the setting up; this records that it has been done.
 */
public class FcmRegistrationHelper {
    private static volatile boolean initialized = false;

    public static synchronized void initFirebaseApp(Context context) {
        if (initialized) {
            return;
        }
        FcmTokenHelper.initFirebaseApp(context);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
