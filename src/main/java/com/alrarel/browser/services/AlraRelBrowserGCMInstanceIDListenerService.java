package com.alrarel.browser.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * When the registration token is refreshed, starts
 * AlrarelBrowserRegistrationIntentService to fetch the new token and
 * send it to the server.
 */
public class AlraRelBrowserGCMInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, AlrarelBrowserRegistrationIntentService.class);
        startService(intent);
    }
}
