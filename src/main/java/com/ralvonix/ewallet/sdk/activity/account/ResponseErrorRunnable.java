/*
 * Explains on the UI thread why a phone number update failed. It hides the processing indicator,
 * then toasts the server error's message when the response carries one, or the generic API client
 * error otherwise.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;

class ResponseErrorRunnable implements Runnable {
  final PhoneNumberResponseCallback owner;
  final JanaApiResponse response;

  ResponseErrorRunnable(PhoneNumberResponseCallback owner, JanaApiResponse response) {
    this.owner = owner;
    this.response = response;
  }

  @Override
  public void run() {
    owner.activity.hideProcessing();

    if (response.hasError()) {
      JanaApiError error = response.getError();
      owner.activity.showToast(error.getMessageId());
    } else {
      owner.activity.showToast(R.string.api_client_error);
    }
  }
}
