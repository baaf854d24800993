/*
 * Starts the registration intent service to sync the GCM token, but only for registered users
 * whose token is not yet marked synced. The flag lives in shared preferences and defaults to
 * false.
 */
package com.alrarel.browser.helpers;

import android.content.Intent;

import com.alrarel.browser.services.AlrarelBrowserRegistrationIntentService;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;

public class GcmHelper {
    public static void setGcmTokenSyncedSuccessfully(Boolean tokenSyncedSuccessfully) {
        SharedPrefs.putBoolean("gcm_token_synced_successfully", tokenSyncedSuccessfully);
    }

    public static boolean getGcmTokenSyncedSuccessfully() {
        return SharedPrefs.getBoolean("gcm_token_synced_successfully", false);
    }

    public static void setupGcmToken() {
        // Once the synced flag is true, later calls start nothing.
        if (RegistrationHelper.isRegistered() && !GcmHelper.getGcmTokenSyncedSuccessfully()) {
            Intent i = new Intent(ContextUtils.getApplicationContext(),
                    AlrarelBrowserRegistrationIntentService.class);
            ContextUtils.getApplicationContext().startService(i);
        }
    }
}
