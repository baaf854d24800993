/*
 * Click handler that an enter-phone step attaches only while no country is fixed for the session.
 * Each click starts the country picker activity through the owning fragment, and the step re-reads
 * the country in its onResume.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.content.Intent;
import android.view.View;

import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;

class CountryPickerClickListener implements View.OnClickListener {
    final EnterPhoneStep owner;

    CountryPickerClickListener(EnterPhoneStep owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(v.getContext(), EWalletCountryPickerActivity.class);
        owner.startActivity(i);
    }
}
