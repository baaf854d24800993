/*
 * When the active switch is clicked, reads its current checked state and passes it to the
 * activity's trackEnableToggle, reaching the activity through its continuation.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import android.view.View;

class EnabledToggleListener implements View.OnClickListener {
  final PhoneNumberContinuation parent;

  EnabledToggleListener(PhoneNumberContinuation parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View v) {
    parent.activity.trackEnableToggle(parent.activity.activeSwitch.isChecked());
  }
}
