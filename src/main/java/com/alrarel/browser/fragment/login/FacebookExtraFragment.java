/*
 * Asks the user to confirm a country during the Facebook login flow. The picker row shows the
 * stored country name and flag, or a gray hint when none is stored, and a tap opens
 * CountryPickerActivity. onResume refreshes the row from LocaleHelper and enables the next button
 * only when a country is stored.
 */
package com.alrarel.browser.fragment.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.login.CountryPickerActivity;
import com.alrarel.browser.helpers.CountryFlagHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

/**
 * Both spinner callbacks only revalidate; the country itself comes from LocaleHelper, not from the
 * selected item.
 */
public class FacebookExtraFragment extends BaseLoginActivityFragment implements AdapterView.OnItemSelectedListener  {

    private View countrySelectionContainer;
    private TextView countryTitle;
    private TextView countrySelectionName;
    private ImageView countrySelectionFlag;

    @Override
    public void findViews(View parentView) {
        countrySelectionContainer = parentView.findViewById(R.id.country_picker);
        countryTitle = (TextView) parentView.findViewById(R.id.country_title);
        countrySelectionName = (TextView) parentView.findViewById(R.id.country_selection_name);
        countrySelectionFlag = (ImageView) parentView.findViewById(R.id.country_flag);
    }

    @Override
    public void initViews() {
        setUpCountryInput();
        countryTitle.setText(R.string.confirm_your_country);
    }

    @Override
    public void onView() {
        super.onView();
        // Unlike the phone number step, the next button is shown as soon as this fragment is
        // viewed.
        showButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picker is a separate activity, so the row and the button state are refreshed on
        // return.
        updateCountryPicker();
        validateInputs();
    }

    @Override
    public void updateStrings() { }

    private void updateCountryPicker() {
        String country = LocaleHelper.getCountryName(getContext());
        // A blank name shows the hint in gray; a name shows in white, with the flag only when a
        // drawable exists.
        if (StringUtils.isBlank(country)) {
            showCountryHintView();
        } else {
            final Drawable countryFlagDrawable = CountryFlagHelper.getCountryFlag(getContext());
            showSelectedCountry(country, countryFlagDrawable);
        }
    }

    private void showCountryHintView() {
        countrySelectionFlag.setVisibility(View.GONE);
        countrySelectionName.setVisibility(View.VISIBLE);
        countrySelectionName.setText(getString(R.string.select_country));
        countrySelectionName.setTextColor(ContextCompat.getColor(getContext(), R.color.mb_gray_medium));
    }

    private void showSelectedCountry(String country, Drawable countryFlagDrawable) {
        if (countryFlagDrawable != null) {
            countrySelectionFlag.setImageDrawable(countryFlagDrawable);
            countrySelectionFlag.setVisibility(View.VISIBLE);
        } else {
            countrySelectionFlag.setVisibility(View.GONE);
        }

        countrySelectionName.setVisibility(View.VISIBLE);
        countrySelectionName.setText(country);
        countrySelectionName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    // --------------------------------------------------
    // -- Special handling for country names
    // --------------------------------------------------
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        validateInputs();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        validateInputs();
    }

    /**
     * False while detached; otherwise true when no country is stored.
     */
    public boolean dataInputRequired() {
        return (getContext() == null)?false:StringUtils.isBlank(LocaleHelper.getCountry());
    }

    protected boolean hasCountry() {
        // False without an activity, so a detached fragment never enables the button.
        return (getActivity() == null)?false:!StringUtils.isBlank(LocaleHelper.getCountry());
    }

    // Show the country picker and open the picker screen on click
    private void setUpCountryInput() {
        // Without a context the row keeps its layout visibility and gets no click handler.
        if (getContext() != null) {
            countrySelectionContainer.setVisibility(View.VISIBLE);
            countrySelectionContainer.setOnClickListener(v -> startActivity(new Intent(v.getContext(), CountryPickerActivity.class)));
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_facebook_extra;
    }

    @Override
    public int getButtonResource() {
        return R.string.done;
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.FACEBOOK_EXTRA;
    }

    @Override
    public void validateInputs() {
        // The next button is enabled only when a country is stored, and only while this is the
        // current fragment.
        if(isCurrentFragment()) {
            enableNextButton(hasCountry());
        }
    }
}
