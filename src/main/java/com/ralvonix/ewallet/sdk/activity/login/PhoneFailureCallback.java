/*
 * Reacts to a failed API call on the phone login screen by posting an unknown error; unlike the
 * Facebook variant, the activity stays open.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletPhoneLoginActivity activity;

    PhoneFailureCallback(final EWalletPhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.postUnknownError();
    }

}
