/*
 * Shows the failure of a phone number request on the UI thread as a toast and then clears the
 * activity's processing state.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;

class PhoneNumberErrorRunnable implements Runnable {

    final PhoneNumberCallback callback;
    final JanaApiResponse response;

    PhoneNumberErrorRunnable(final PhoneNumberCallback callback, final JanaApiResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // A server error supplies its own message id; otherwise the generic client error string is
        // shown.
        if (response.hasError()) {
            JanaApiError error = response.getError();
            callback.activity.showToast(error.getMessageId());
        } else {
            callback.activity.showToast(R.string.api_client_error);
        }
        callback.activity.setProcessing(false);
    }

}
