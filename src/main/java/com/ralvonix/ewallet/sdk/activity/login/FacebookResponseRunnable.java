/*
 * Carries one response to the UI thread and hands it to the Facebook activity's
 * handleConfirmationResponse, reaching the activity through the callback that created it.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class FacebookResponseRunnable implements Runnable {
  final FacebookResponseCallback parent;
  final JanaApiResponse response;

  FacebookResponseRunnable(FacebookResponseCallback parent, JanaApiResponse response) {
    this.parent = parent;
    this.response = response;
  }

  @Override
  public void run() {
    parent.activity.handleConfirmationResponse(response);
  }
}
