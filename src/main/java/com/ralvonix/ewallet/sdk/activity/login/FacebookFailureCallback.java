/*
 * Handles a failed API call from the Facebook login screen by posting an unknown-error message and
 * then closing that activity.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class FacebookFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletFacebookLoginActivity activity;

    FacebookFailureCallback(final EWalletFacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.postUnknownError();
        activity.finish();
    }

}
