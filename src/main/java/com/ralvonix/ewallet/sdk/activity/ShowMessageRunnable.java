/*
 * Runs showToast again on the UI thread after showToast has posted this from a background thread.
 */
package com.ralvonix.ewallet.sdk.activity;

class ShowMessageRunnable implements Runnable {
  final BaseStepActivity activity;
  final int messageRes;

  ShowMessageRunnable(BaseStepActivity activity, int messageRes) {
    this.activity = activity;
    this.messageRes = messageRes;
  }

  @Override
  public void run() {
    activity.showToast(messageRes);
  }
}
