/*
 * Shows the generic API client error toast and then turns off the activity's processing state,
 * reaching the activity through its SetOperatorFailureCallback host.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.R;

class ErrorDisplayRunnable implements Runnable {
  final SetOperatorFailureCallback host;

  ErrorDisplayRunnable(SetOperatorFailureCallback host) {
    this.host = host;
  }

  @Override
  public void run() {
    host.activity.showToast(R.string.api_client_error);
    host.activity.setProcessing(false);
  }
}
