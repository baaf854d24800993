/*
 * Moves the confirmation response onto the UI thread by wrapping it in a runnable that the
 * activity runs through runOnUiThread.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneResponseCallback implements JanaApiResponse.Callback {

    final EWalletPhoneLoginActivity activity;

    PhoneResponseCallback(final EWalletPhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        activity.runOnUiThread(new PhoneResponseRunnable(this, response));
    }

}
