/*
 * Handles an API failure callback by posting a FailureRunnable through runOnUiThread, so the
 * activity's views are changed only on the UI thread.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.apiclient.api.JanaApiResponse;

class ConnectionFailureCallback implements JanaApiResponse.FailureCallback {
  final EWalletEditNumberActivity activity;

  ConnectionFailureCallback(EWalletEditNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFailure() {
    activity.runOnUiThread(new FailureRunnable(this));
  }
}
