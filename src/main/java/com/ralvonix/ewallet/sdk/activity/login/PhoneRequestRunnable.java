/*
 * Applies the phone submission response on the UI thread. Failures become a toast and end
 * processing. Success stores the returned number on the activity, shares it with the confirmation
 * and operator steps, and advances to the confirmation page.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.SubmitPhoneRequest.LoginResponse;

class PhoneRequestRunnable implements Runnable {

    final PhoneRequestCallback callback;
    final JanaApiResponse response;

    PhoneRequestRunnable(final PhoneRequestCallback callback, final JanaApiResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (!response.isSuccessful()) {
            // Prefer the server-provided message id; fall back to the generic client error when
            // the response carries none.
            if (response.hasError()) {
                JanaApiError error = response.getError();
                callback.activity.showToast(error.getMessageId());
            } else {
                callback.activity.showToast(R.string.api_client_error);
            }
            callback.activity.setProcessing(false);
        } else {
            final LoginResponse loginResponse = (LoginResponse) response;
            callback.activity.phoneNumber = loginResponse.getPhoneNumber();
            callback.activity.confirmationStep.setPhoneNumber(callback.activity.phoneNumber);
            callback.activity.operatorStep.setPhoneNumber(callback.activity.phoneNumber);
            // Both steps get the number before the animated switch to page 1, which is the index
            // PhoneInputRunnable tests before it forwards text.
            callback.activity.viewPager.setCurrentItem(1, true);
            callback.activity.confirmationStep.refresh();
            callback.activity.setProcessing(false);
        }
    }

}
