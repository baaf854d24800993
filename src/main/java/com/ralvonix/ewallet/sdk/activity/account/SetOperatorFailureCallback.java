package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * The operator/set request of the add-number flow got no response.
 */
final class SetOperatorFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletAddNumberActivity activity;

    SetOperatorFailureCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new ErrorDisplayRunnable(this));
    }
}
