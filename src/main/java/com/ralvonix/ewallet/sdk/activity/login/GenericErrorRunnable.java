/*
 * Shows the generic login error on the UI thread; BaseLoginActivity.postGenericError posts it.
 */
package com.ralvonix.ewallet.sdk.activity.login;

class GenericErrorRunnable implements Runnable {
  final BaseLoginActivity activity;

  GenericErrorRunnable(BaseLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.showGenericError();
  }
}
