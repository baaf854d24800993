/*
 * Feeds a list of countries into a RecyclerView for the country picker. The adapter keeps its own
 * copy of the list and a weak reference to the picker activity. onCreateViewHolder inflates a row
 * layout whose holder caches the flag, name and code views. onBindViewHolder gives each holder the
 * activity reference before filling it, so the click listener installed during binding can later
 * finish the activity.
 */
package com.ralvonix.ewallet.sdk.countrypicker;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;
import com.ralvonix.ewallet.sdk.country.Country;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CountryPickerAdapter extends RecyclerView.Adapter<CountryPickerAdapter.CountryViewHolder>{

    private static final String logTag = CountryPickerAdapter.class.getSimpleName();

    private List<Country> items;
    private WeakReference<EWalletCountryPickerActivity> activityRef;

    public CountryPickerAdapter(List<Country> items, EWalletCountryPickerActivity activity) {
        this.setItems(items);
        // The reference is weak so that the adapter does not keep the activity alive after it is
        // closed.
        this.activityRef = new WeakReference<>(activity);
    }

    public void setItems(List<Country> items){
        // The list is copied, so later changes to the caller's list do not change the rows until
        // setItems is called again; notifyDataSetChanged then redraws every row.
        this.items = new ArrayList<>(items);
        this.notifyDataSetChanged();
    }

    public CountryPickerAdapter.CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.ewallet_country_picker_item, parent, false);
        return new CountryPickerAdapter.CountryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public CountryPickerAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindViewHolder(final CountryPickerAdapter.CountryViewHolder holder, int position) {
        // Positions past the end of the copied list are skipped instead of throwing.
        if (position < items.size()) {
            Country item = items.get(position);
            // The reference must be set before bind, because bind creates the click listener that
            // reads it.
            holder.setActivity(activityRef);
            holder.bind(item);
        }
    }

    @Override
    public void onBindViewHolder(CountryPickerAdapter.CountryViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder{
        private ImageView flagView;
        private TextView nameView;
        private TextView codeView;
        WeakReference<EWalletCountryPickerActivity> activityRef;

        public CountryViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * The row's views are looked up once per holder, so binding a recycled row only sets
         * values.
         */
        private void bindViews(View itemView){
            flagView = (ImageView) itemView.findViewById(R.id.country_flag);
            nameView = (TextView) itemView.findViewById(R.id.country_name);
            codeView = (TextView) itemView.findViewById(R.id.country_number_code);
        }

        public void setActivity(WeakReference<EWalletCountryPickerActivity> activityRef) {
            this.activityRef = activityRef;
        }
        public void setFlag(Drawable flag){
            flagView.setImageDrawable(flag);
        }
        public void setName(String name){
            nameView.setText(name);
        }
        public void setCode(String code){
            codeView.setText(code);
        }
        public void bind(Country item){
            setFlag(item.getFlag());
            setName(item.getName());
            // The dial code is shown with a leading plus, so a dial code of 44 becomes +44.
            setCode("+" + item.getDialCode());
            // The listener is replaced on each bind, so a recycled row acts on (and counts, when
            // tapped) the country it currently shows.
            itemView.setOnClickListener(new CountryClickListener(this, item));
        }
    }

}
