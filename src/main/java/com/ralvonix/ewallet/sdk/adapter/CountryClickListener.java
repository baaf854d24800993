/*
 * When a row is tapped, the count is sent under the string forms of the picker and chosen events,
 * with the country's description as the value. That same description is then saved through
 * LocaleHelper.setCountry. Finally, the picker is finished only if its weakly held activity still
 * exists.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.view.View;

import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.menu.MenuItem;

/**
 * Counts and stores the tapped country and closes the picker.
 */
class CountryClickListener implements View.OnClickListener {
  final CountryPickerAdapter.CountryViewHolder viewHolder;
  final MenuItem country;

  CountryClickListener(CountryPickerAdapter.CountryViewHolder viewHolder, MenuItem country) {
    this.viewHolder = viewHolder;
    this.country = country;
  }

  @Override
  public void onClick(View view) {
    Counter.count(
        view.getContext(),
        UiEvent.COUNTRY_PICKER.toString(),
        UiEvent.COUNTRY_CHOSEN.toString(),
        country.getDescription());
    // Handle chosen country
    LocaleHelper.setCountry(view.getContext(), country.getDescription());
    // The activity is held only weakly, so it may already be gone; in that case the choice is
    // still counted and saved, but nothing is finished.
    EWalletCountryPickerActivity activity = viewHolder.activityRef.get();
    if(activity != null) {
      activity.finish();
    }
  }
}
