/*
 * Receives the response to the phone submission request and moves all of its handling onto the UI
 * thread, because that handling updates views and pager state.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneRequestCallback implements JanaApiResponse.Callback {

    final EWalletPhoneLoginActivity activity;

    PhoneRequestCallback(final EWalletPhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        activity.runOnUiThread(new PhoneRequestRunnable(this, response));
    }

}
