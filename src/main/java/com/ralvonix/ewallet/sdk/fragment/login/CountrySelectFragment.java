/*
 * Shows the chosen country as a tappable row with its name and flag, and lets login steps check
 * whether a country code is set. Views are bound first, and setupViews then shows the row and
 * attaches the picker launcher. On each resume the name and flag are read again from the locale
 * helper and input is re-validated. That way a choice made in the picker appears when the user
 * comes back.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

public abstract class CountrySelectFragment extends BaseLoginStep implements AdapterView.OnItemSelectedListener {

    private static final String TAG = CountrySelectFragment.class.getSimpleName();

    private View countrySelectLayout = null;
    private TextView countryNameText = null;
    private ImageView countryFlagView = null;

    @Override
    public void bindViews(View rootView) {
        countrySelectLayout = rootView.findViewById(R.id.login_country_select_layout);
        countryNameText = (TextView) rootView.findViewById(R.id.country_selection_name);
        countryFlagView = (ImageView) rootView.findViewById(R.id.country_flag);
    }

    @Override
    public void setupViews() {
        setupCountryClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the country selection
        refreshCountry();
        // Re-validates after the refresh because a return from the picker may have changed whether
        // the step can proceed.
        validateInput();

    }

    private void refreshCountry() {

        // Show the selected country, if any
        final String name = LocaleHelper.getCountryName(getContext());
        // A blank name means no country is chosen yet, so the flag is hidden and a grey prompt
        // takes the name's place.
        if (FormatUtil.isBlank(name)) {
            showNoCountry();
        } else {
            showCountry(name, LocaleHelper.getCurrentFlag(getContext()));
        }

    }

    private void showNoCountry() {

        // Show no flag
        countryFlagView.setVisibility(View.GONE);

        // Show the country name
        countryNameText.setVisibility(View.VISIBLE);
        countryNameText.setText(getString(R.string.select_country));
        // Grey marks the prompt; showCountry switches to dark grey once a real name is shown.
        countryNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.mb_gray_medium));

    }

    private void showCountry(String name, Drawable flag) {

        // Show the flag
        if (flag != null) {
            countryFlagView.setImageDrawable(flag);
            countryFlagView.setVisibility(View.VISIBLE);
        } else {
            // Hidden rather than left alone, so a flag from an earlier country is never shown
            // beside a new name.
            countryFlagView.setVisibility(View.GONE);
        }

        // Show the country name
        countryNameText.setVisibility(View.VISIBLE);
        countryNameText.setText(name);
        countryNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.mb_gray_dark));

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        validateInput();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        validateInput();
    }

    /**
     * Returns false when detached, so this is not simply the inverse of hasCountry: both give
     * false without a context.
     */
    public boolean isCountryBlank() {
        Context context = getContext();
        return context != null && FormatUtil.isBlank(LocaleHelper.getCountryCode(context));
    }

    protected boolean hasCountry() {
        FragmentActivity context = getActivity();
        // Uses the hosting activity as the context, so this is false whenever the fragment has no
        // activity.
        return context != null && !FormatUtil.isBlank(LocaleHelper.getCountryCode(context));
    }

    private void setupCountryClick() {

        // When detached, setup is skipped and the row keeps its previous visibility and listener.
        if(getContext() == null) {
            return;
        }

        // Show the view
        countrySelectLayout.setVisibility(View.VISIBLE);

        // Define the click listener
        countrySelectLayout.setOnClickListener(new CountryClickListener(this));

    }

}
