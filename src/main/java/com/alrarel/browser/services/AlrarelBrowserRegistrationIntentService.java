/*
 * Fetches a GCM registration token for the sender ID on the IntentService worker thread and sends
 * it to the server through an API request. The callbacks record whether the token sync succeeded.
 * Failing to get the token, an error response and a request failure are all recorded as
 * unsuccessful. The remaining overrides send configuration contexts, assets, resources and themes
 * through the build hooks when those hooks are enabled, and use the default context behaviour
 * otherwise.
 */
package com.alrarel.browser.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.registration.SetGcmTokenRequest;
import com.alrarel.browser.helpers.GcmHelper;
import com.alrarel.browser.utilities.ApiClient;

import org.chromium.build.BuildHooksAndroid;

public class AlrarelBrowserRegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public AlrarelBrowserRegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken can block on network I/O, which is why it is called from onHandleIntent and
            // not on the main thread.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            sendRegistrationToServer(token);
        } catch (Exception e) {
            // Any exception from fetching the token or starting the request marks the token as not
            // synced.
            Log.d(TAG, "Failed to complete token refresh", e);
            GcmHelper.setGcmTokenSyncedSuccessfully(false);
        }
    }

    private void sendRegistrationToServer(String token) {
        SetGcmTokenRequest request = new SetGcmTokenRequest(token);
        ApiClient.doRequest(request, new JanaApiResponse.Callback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                // Only a response without an error sets the flag to true; an error response and
                // the failure callback both store false.
                if (response.hasError()) {
                    GcmHelper.setGcmTokenSyncedSuccessfully(false);
                }
                else {
                    GcmHelper.setGcmTokenSyncedSuccessfully(true);
                }
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                GcmHelper.setGcmTokenSyncedSuccessfully(false);
            }
        });
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // Returns null below API 17, because createConfigurationContext first exists on Context at
        // that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return null;

        if (!BuildHooksAndroid.isEnabled()) {
            return super.createConfigurationContext(overrideConfiguration);
        }
        // With hooks enabled, the default configuration context is still created first and then
        // passed to the hooks.
        return BuildHooksAndroid.createConfigurationContext(
                super.createConfigurationContext(overrideConfiguration));
    }

    @Override
    public AssetManager getAssets() {
        if (!BuildHooksAndroid.isEnabled()) return super.getAssets();
        return BuildHooksAndroid.getAssets(this);
    }

    @Override
    public Resources getResources() {
        if (!BuildHooksAndroid.isEnabled()) return super.getResources();
        return BuildHooksAndroid.getResources(this);
    }

    @Override
    public Resources.Theme getTheme() {
        if (!BuildHooksAndroid.isEnabled()) return super.getTheme();
        return BuildHooksAndroid.getTheme(this);
    }

    @Override
    public void setTheme(int resid) {
        if (!BuildHooksAndroid.isEnabled()) {
            super.setTheme(resid);
            return;
        }
        BuildHooksAndroid.setTheme(this, resid);
    }
}
