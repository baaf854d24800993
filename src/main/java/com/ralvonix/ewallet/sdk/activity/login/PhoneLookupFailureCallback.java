/*
 * Reports a failed phone lookup API call by asking the phone login activity to post its generic
 * error, leaving the screen open.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneLookupFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletPhoneLoginActivity activity;

    PhoneLookupFailureCallback(final EWalletPhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.postGenericError();
    }

}
