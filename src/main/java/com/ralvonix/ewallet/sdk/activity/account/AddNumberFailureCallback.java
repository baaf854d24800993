/*
 * Handles the failure path of the add-number request by posting ShowGenericErrorRunnable to the UI
 * thread.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;

class AddNumberFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletAddNumberActivity activity;

    AddNumberFailureCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new ShowGenericErrorRunnable(this));
    }
}
