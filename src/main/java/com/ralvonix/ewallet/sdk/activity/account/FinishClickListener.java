/*
 * Closes the edit-number activity when the view it is attached to is clicked, by calling finish
 * and doing nothing else.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final EWalletEditNumberActivity activity;

  FinishClickListener(EWalletEditNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
