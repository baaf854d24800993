/*
 * Handles a tap on a country row: it logs the choice as an analytics event, stores the country
 * code as the selected country, and then closes the picker activity if it is still alive.
 */
package com.ralvonix.ewallet.sdk.countrypicker;

import android.view.View;

import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.country.Country;
import com.ralvonix.ewallet.sdk.helper.AnalyticsLogger;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;

class CountryClickListener implements View.OnClickListener {

    final CountryPickerAdapter.CountryViewHolder holder;
    final Country country;

    CountryClickListener(CountryPickerAdapter.CountryViewHolder holder, Country country) {
        this.holder = holder;
        this.country = country;
    }

    @Override
    public void onClick(View view) {
        AnalyticsLogger.logEvent(view.getContext(), UiEvent.COUNTRY_PICKER.toString(),
                UiEvent.COUNTRY_CHOSEN.toString(), country.getCode());
        CountryHelper.setCountry(view.getContext(), this.country.getCode());
        // The holder keeps only a weak reference, so the activity may already have been collected,
        // and then there is nothing to close.
        EWalletCountryPickerActivity activity = holder.activityRef.get();
        if(activity != null)
            activity.finish();
    }

}
