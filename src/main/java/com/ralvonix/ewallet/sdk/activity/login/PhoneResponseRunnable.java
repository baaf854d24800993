/*
 * Runs on the UI thread and passes the stored confirmation response unchanged to the phone login
 * activity's handleConfirmationResponse.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class PhoneResponseRunnable implements Runnable {

    final PhoneResponseCallback callback;
    final JanaApiResponse response;

    PhoneResponseRunnable(final PhoneResponseCallback callback, final JanaApiResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.activity.handleConfirmationResponse(response);
    }

}
