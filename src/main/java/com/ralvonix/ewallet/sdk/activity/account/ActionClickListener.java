/*
 * Forwards a click on the view it is attached to into the edit-number activity's submitUpdate
 * call, adding no logic of its own.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
  final EWalletEditNumberActivity activity;

  ActionClickListener(EWalletEditNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.submitUpdate();
  }
}
