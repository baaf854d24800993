/*
 * Responds to a failed verification API call on the phone login screen by posting the generic
 * error; the activity itself stays open.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneVerifyFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletPhoneLoginActivity activity;

    PhoneVerifyFailureCallback(final EWalletPhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.postGenericError();
    }

}
