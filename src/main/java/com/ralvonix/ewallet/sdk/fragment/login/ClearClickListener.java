/*
 * Click handler for the clear button of an enter-phone step: it empties the phone input and hides
 * the button again.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final EnterPhoneStep owner;

    ClearClickListener(EnterPhoneStep owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.phoneInput.setText("");
        owner.setClearVisible(false);
    }
}
