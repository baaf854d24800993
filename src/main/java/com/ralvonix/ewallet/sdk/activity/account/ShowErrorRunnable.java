/*
 * Shows an add-number error on the UI thread and ends the activity's processing state. A message
 * id carried by the response's error is used first; without one, the generic api_client_error
 * string is shown.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;

class ShowErrorRunnable implements Runnable {

    final AddNumberCallback callback;
    final JanaApiResponse response;

    ShowErrorRunnable(AddNumberCallback callback, JanaApiResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.hasError()) {
            JanaApiError error = response.getError();
            callback.activity.showToast(error.getMessageId());
        } else {
            callback.activity.showToast(R.string.api_client_error);
        }

        // Processing is reset on both branches.
        callback.activity.setProcessing(false);
    }
}
