/*
 * UI-thread half of ConnectionFailureCallback: because the request produced no response, it hides
 * the processing indicator and shows the generic API client error toast.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.R;

class FailureRunnable implements Runnable {
  final ConnectionFailureCallback parent;

  FailureRunnable(ConnectionFailureCallback parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.activity.hideProcessing();
    parent.activity.showToast(R.string.api_client_error);
  }
}
