package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.api.fcm.AddFcmTokenRequest;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

/**
 * Keeps the device's FCM token and sends it to the wallet server (fcm/add_token) once per token
 * and session.
 */
public class FcmTokenHelper {

    private static final String TAG = FcmTokenHelper.class.getSimpleName();

    private static final String FCM_TOKEN = "com.ralvonix.ewallet.sdk.FCM_TOKEN";
    private static final String FCM_TOKEN_SYNCED = "com.ralvonix.ewallet.sdk.FCM_TOKEN_SYNCED";

    private static FirebaseApp firebaseApp;

    public static void initFirebaseApp(Context context) {
        getOrInitFirebaseApp(context);
    }

    public static synchronized FirebaseApp getOrInitFirebaseApp(Context context) {
        if (firebaseApp == null) {
            firebaseApp = FirebaseApp.initializeApp(context.getApplicationContext());
        }
        return firebaseApp;
    }

    /**
     * Stores a new token; it is sent to the server by the next sync.
     */
    public static void saveFcmToken(Context context, String token) {
        PrefsUtil.putString(context, FCM_TOKEN, token);
        PrefsUtil.removeKeys(context, FCM_TOKEN_SYNCED);
    }

    public static String getFcmToken(Context context) {
        return PrefsUtil.getString(context, FCM_TOKEN);
    }

    public static void syncTokenAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncTokenWithServer(context);
            }
        }).start();
    }

    /**
     * Blocking. Sends the stored token when there is one, a session exists and this token was not
     * sent for this session yet.
     */
    public static void syncTokenWithServer(Context context) {
        String token = getFcmToken(context);
        String sessionToken = SessionHelper.getSessionToken(context);
        if (FormatUtil.isBlank(token) || FormatUtil.isBlank(sessionToken)) {
            return;
        }
        String syncedFor = token + "|" + sessionToken;
        if (syncedFor.equals(PrefsUtil.getString(context, FCM_TOKEN_SYNCED))) {
            return;
        }
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        AddFcmTokenRequest.FcmTokenResponse response = (AddFcmTokenRequest.FcmTokenResponse) client.doRequest(
                new AddFcmTokenRequest(sessionToken, SessionHelper.getHostAppId(context), token)).getResponse();
        if (response != null && response.isSuccessful()) {
            PrefsUtil.putString(context, FCM_TOKEN_SYNCED, syncedFor);
        } else {
            Log.w(TAG, "Failed to sync FCM token");
        }
    }
}
