/*
 * Finishes the edit-number activity; PhoneNumberResponseCallback posts it to the UI thread after a
 * successful update.
 */
package com.ralvonix.ewallet.sdk.activity.account;

class FinishRunnable implements Runnable {
  final PhoneNumberResponseCallback owner;

  FinishRunnable(PhoneNumberResponseCallback owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.activity.finish();
  }
}
