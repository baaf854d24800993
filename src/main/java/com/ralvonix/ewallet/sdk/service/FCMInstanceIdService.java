/*
 * Handles a refreshed Firebase instance ID by fetching a new FCM token with scope "FCM", storing
 * it through FcmTokenHelper and then starting an asynchronous sync of that token. The Firebase app
 * is obtained or initialised first, so getInstance has an app to bind to.
 */
package com.ralvonix.ewallet.sdk.service;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;

import java.io.IOException;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = FCMInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseApp app = FcmTokenHelper.getOrInitFirebaseApp(getApplicationContext());
        String registrationId = null;
        try {
            registrationId = FirebaseInstanceId.getInstance(app).getToken("YOUR_FCM_SENDER_ID", "FCM");
        } catch (IOException e) {
            // On IOException registrationId stays null, and that null is still passed to
            // saveFcmToken below.
            Log.e(TAG, e.getMessage(), e);
        }
        FcmTokenHelper.saveFcmToken(this, registrationId);
        FcmTokenHelper.syncTokenAsync(this);
    }

}
