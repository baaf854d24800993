/*
 * RecyclerView list of countries for the country picker. Each row shows the flag, the name and the
 * dialling code with a "+". Tapping a row counts the choice, stores the country's ISO code through
 * LocaleHelper and finishes the picker activity if it still exists. Holders reach the activity
 * only through a shared weak reference.
 */
package com.alrarel.browser.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.login.CountryPickerActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.models.Country;
import com.alrarel.browser.utilities.LocaleHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CountryPickerAdapter extends RecyclerView.Adapter<CountryPickerAdapter.CountryViewHolder> {

    private static final String TAG = CountryPickerAdapter.class.getSimpleName();

    private List<Country> countries;

    /**
     * Weak so rows and click listeners don't keep the picker activity in memory after it finishes.
     */
    private WeakReference<CountryPickerActivity> activityWeakReference;

    public CountryPickerAdapter(List<Country> countries, CountryPickerActivity activity) {
        setCountries(countries);
        activityWeakReference = new WeakReference<>(activity);
    }

    public void setCountries(List<Country> countries) {
        // Copies the list so later changes to the caller's list don't reach the adapter until
        // setCountries is called again.
        this.countries = new ArrayList<>(countries);
        notifyDataSetChanged();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ewallet_country_picker_item, parent, false);
        return new CountryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // Positions past the list are skipped rather than throwing.
        if (position < countries.size()) {
            Country country = countries.get(position);
            // Every holder gets the same weak reference on each bind.
            holder.setActivityWeakReference(activityWeakReference);
            holder.setUp(country);
        }
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        private ImageView flag;
        private TextView name;
        private TextView numberCode;
        private WeakReference<CountryPickerActivity> activityWeakReference;

        public CountryViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            flag = (ImageView) itemView.findViewById(R.id.country_flag);
            name = (TextView) itemView.findViewById(R.id.country_name);
            numberCode = (TextView) itemView.findViewById(R.id.country_number_code);
        }

        public void setActivityWeakReference(WeakReference<CountryPickerActivity> activityWeakReference) {
            this.activityWeakReference = activityWeakReference;
        }

        public void setFlag(Drawable d) {
            flag.setImageDrawable(d);
        }

        public void setName(String countryName) {
            name.setText(countryName);
        }

        public void setNumber(String countryNumber) {
            numberCode.setText(countryNumber);
        }

        public void setUp(final Country country) {
            setFlag(country.getFlagResource());
            setName(country.getName());
            // A number code of 44, for example, shows as "+44".
            setNumber("+" + country.getNumberCode());
            // The listener is replaced on each bind, so a recycled row reports the country it now
            // shows.
            itemView.setOnClickListener(view -> {
                // Counted when the row is tapped, with the ISO code as the last key.
                CounterClient.countExact(TrackingStrings.EWALLET.toString(),
                        TrackingStrings.COUNTRY_PICKER.toString(), TrackingStrings.COUNTRY_CHOSEN.toString(),
                        country.getIsoCode());
                LocaleHelper.setCountry(country.getIsoCode());
                CountryPickerActivity activity = activityWeakReference.get();
                // The activity may already be collected; then only the country is saved.
                if (activity != null) {
                    activity.finish();
                }
            });
        }
    }
}
