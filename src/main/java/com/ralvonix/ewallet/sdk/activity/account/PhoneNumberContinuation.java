/*
 * Fills the edit-number screen once a PhoneNumber is available. run casts the unwrapped value and
 * binds it: it sets the nickname field, starts operator loading, then sets the active switch and
 * wires its click tracking.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

class PhoneNumberContinuation extends Continuation {
  final EWalletEditNumberActivity activity;

  PhoneNumberContinuation(EWalletEditNumberActivity activity) {
    this.activity = activity;
  }

  /**
   * The value must be a PhoneNumber; any other non-null type throws ClassCastException here.
   */
  @Override
  public void run(Object unwrappedValue) {
    bindPhoneNumber((PhoneNumber) unwrappedValue);
  }

  public void bindPhoneNumber(PhoneNumber phoneNumber) {
    // Example: a number with no nickname shows the number as formatted by FormatUtil in the
    // nickname field instead.
    activity.nicknameInput.setText(
      phoneNumber.getNickname() != null ? phoneNumber.getNickname() : FormatUtil.formatNumber(activity, phoneNumber.getNumber()));
    activity.loadOperators();

    activity.activeSwitch.setChecked(phoneNumber.isEnabled());
    // A new EnabledToggleListener replaces any earlier click listener each time a number is bound.
    activity.activeSwitch.setOnClickListener(new EnabledToggleListener(this));
  }
}
