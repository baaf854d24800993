/*
 * Fills EWalletEditNumberActivity's views from a PhoneNumber passed in as the continuation's
 * input. It sets the nickname field, binds the remaining views through bindViews, and sets the
 * enabled switch, whose click handler is an EnabledToggleListener built around this continuation.
 */
package com.ralvonix.ewallet.sdk.activity.account;

import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

class BindNumberContinuation extends Continuation {

    final EWalletEditNumberActivity activity;

    BindNumberContinuation(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(Object input) {
        // The input must be a PhoneNumber; anything else throws ClassCastException.
        PhoneNumber input2 = (PhoneNumber) input;
        bind(input2);
    }

    public void bind(PhoneNumber input) {
        // With a null nickname, the field shows FormatUtil's formatting of the raw number instead.
        activity.nicknameView.setText(input.getNickname() != null ? input.getNickname() : FormatUtil.formatNumber(activity, input.getNumber()));
        activity.bindViews();

        activity.enabledSwitch.setChecked(input.isEnabled());
        activity.enabledSwitch.setOnClickListener(new EnabledToggleListener(this));
    }
}
