/*
 * Feeds the country picker's RecyclerView from the adapter's own copy of a country list. Each row
 * is inflated from the item layout and shows the flag, the name, and the link with a "+" in front,
 * and gets a CountryClickListener for that country. The picker activity is held through a
 * WeakReference that is passed to every bound holder, so the rows do not keep the activity alive.
 */
package com.ralvonix.ewallet.sdk.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletCountryPickerActivity;
import com.ralvonix.ewallet.sdk.menu.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CountryPickerAdapter extends RecyclerView.Adapter {
  private static final String TAG = CountryPickerAdapter.class.getSimpleName();
  private List<MenuItem> countries;
  /**
   * A weak reference, so that this adapter and its rows do not keep a finished picker activity
   * from being collected.
   */
  private WeakReference<EWalletCountryPickerActivity> activityRef;

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever creates CountryViewHolder instances.
    bindItem((CountryViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    return createCountryViewHolder(parent, viewType);
  }

  public CountryPickerAdapter(List<MenuItem> countries, EWalletCountryPickerActivity activity) {
    setCountries(countries);
    activityRef = new WeakReference<>(activity);
  }

  public void setCountries(List<MenuItem> countries) {
    // The list is copied, so later changes to the caller's list do not change the rows until
    // setCountries is called again.
    this.countries = new ArrayList<>(countries);
    notifyDataSetChanged();
  }

  public CountryViewHolder createCountryViewHolder(final ViewGroup parent, int i) {
    int layoutId = R.layout.ewallet_country_picker_item;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // attachToRoot is false because RecyclerView adds the row view to the parent itself.
    View view = inflater.inflate(layoutId, parent, false);
    return new CountryViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // Reports zero rows while no list has been set.
    return countries != null ? countries.size() : 0;
  }

  public void bindItem(CountryViewHolder holder, int position) {
    // Positions at or past the end of the list are left unbound.
    if(position < countries.size()) {
      MenuItem country = countries.get(position);
      // The reference is set again on every bind because holders are recycled between positions.
      holder.setActivityRef(activityRef);
      holder.bindCountry(country);
    }
  }

  public static class CountryViewHolder extends RecyclerView.ViewHolder {
    private ImageView flagView;
    private TextView nameView;
    private TextView codeView;
    WeakReference<EWalletCountryPickerActivity> activityRef;

    public CountryViewHolder(View itemView) {
      super(itemView);
      this.bindViews(itemView);
    }

    private void bindViews(View view) {
      this.flagView = view.findViewById(R.id.country_flag);
      this.nameView = view.findViewById(R.id.country_name);
      this.codeView = view.findViewById(R.id.country_number_code);
    }

    public void setActivityRef(WeakReference<EWalletCountryPickerActivity> activityRef){
      this.activityRef = activityRef;
    }

    public void setFlag(Drawable flagDrawable) {
      flagView.setImageDrawable(flagDrawable);
    }

    public void setName(String name) {
      nameView.setText(name);
    }

    public void setCode(String code) {
      codeView.setText(code);
    }

    public void bindCountry(MenuItem country) {
      this.setFlag(country.getIcon());
      this.setName(country.getName());
      // The link is shown with a "+" in front, so a link of "44" is displayed as "+44".
      this.setCode("+" + country.getLink());

      // The choice is counted by the click listener, only when the row is tapped.
      itemView.setOnClickListener(new CountryClickListener(this, country));
    }
  }
}
