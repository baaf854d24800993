/*
 * Opens the country picker activity when the country row is tapped. The activity is started
 * through the owning fragment, with an intent built from the tapped view's context.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.content.Intent;
import android.view.View;

import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;

class CountryClickListener implements View.OnClickListener {

    final CountrySelectFragment owner;

    CountryClickListener(CountrySelectFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        // Create the intent
        Intent intent = new Intent(view.getContext(), EWalletCountryPickerActivity.class);

        // Start the activity
        owner.startActivity(intent);

    }

}
