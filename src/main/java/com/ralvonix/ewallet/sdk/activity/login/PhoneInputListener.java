/*
 * Forwards each text change from the phone input to the UI thread, wrapping the text in a runnable
 * that updates the confirmation step.
 */
package com.ralvonix.ewallet.sdk.activity.login;

import com.ralvonix.ewallet.sdk.input.PhoneInput;

class PhoneInputListener implements PhoneInput.Listener {

    final EWalletPhoneLoginActivity activity;

    PhoneInputListener(final EWalletPhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(String text) {
        activity.runOnUiThread(new PhoneInputRunnable(this, text));
    }

}
