/*
 * Moves a Facebook confirm response onto the UI thread by wrapping it in a
 * FacebookResponseRunnable, because handleConfirmationResponse shows toasts and changes views.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.apiclient.api.JanaApiResponse;

class FacebookResponseCallback implements JanaApiResponse.Callback {
  final EWalletFacebookLoginActivity activity;

  FacebookResponseCallback(EWalletFacebookLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(JanaApiResponse response) {
    activity.runOnUiThread(new FacebookResponseRunnable(this, response));
  }
}
