/*
 * Shows a scrolling list of countries, each with a flag, name and code, and a close button that
 * finishes the activity. onCreate sets the layout and fills the RecyclerView with the sorted list
 * from loadCountries through CountryPickerAdapter. Choosing a country is handled by the adapter's
 * row listener, which stores the choice and then finishes this activity. The asset, resource and
 * theme accessors return BuildHooksAndroid's versions when it reports itself enabled, and the
 * platform's versions otherwise.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.adapter.CountryPickerAdapter;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.menu.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.chromium.build.BuildHooksAndroid;

public class EWalletCountryPickerActivity extends Activity {

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ewallet_activity_country_picker);
    this.setupRecyclerView();
    this.setupCloseButton();
  }

  private void setupCloseButton() {
    View closeButton = this.findViewById(R.id.country_picker_close);
    closeButton.setOnClickListener(new CloseClickListener(this));
  }

  public void setupRecyclerView() {
    RecyclerView recyclerView = findViewById(R.id.country_recycler_view);
    // The adapter gets the activity so that a tapped row can close the picker.
    CountryPickerAdapter adapter = new CountryPickerAdapter(this.loadCountries(), this);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
  }

  /**
   * Builds the list of countries that have a flag, sorted for display
   * @return a list with all the countries
   */
  private ArrayList<MenuItem> loadCountries() {
    ArrayList<MenuItem> countries = new ArrayList<>();
    // The map is keyed by country code, with display names as values; each code is also used to
    // look up the flag and the value passed to the menu item.
    Map<String, String> countryMap = LocaleHelper.getCountryNameMap(this);
    for (Map.Entry<String, String> entry : countryMap.entrySet()) {
      String code = entry.getKey();
      String name = entry.getValue();
      Drawable drawable = LocaleHelper.getFlagForCountry(this, code);
      // Countries for which LocaleHelper returns no flag are left out of the list entirely.
      if (drawable != null) {
        MenuItem country = new MenuItem(
            name,
            code,
            LocaleHelper.getCountryCodeFor(this, code)
            , drawable);

        countries.add(country);
      }
    }
    // Sorted with CountryComparator, so the list is in name order.
    Collections.sort(countries, new CountryComparator());
    return countries;
  }


  @Override
  public Context createConfigurationContext(Configuration overrideConfiguration) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // This method is only available on API 17+.
      return null;
    }

    // While the hooks are disabled, every override here falls through to the platform's own
    // implementation.
    if (!BuildHooksAndroid.isEnabled()) {
      return super.createConfigurationContext(overrideConfiguration);
    }

    // The platform builds the configuration context first, and BuildHooksAndroid then wraps that
    // result.
    return BuildHooksAndroid.createConfigurationContext(
        super.createConfigurationContext(overrideConfiguration));
  }

  @Override
  public AssetManager getAssets() {
    if (!BuildHooksAndroid.isEnabled()) {
      return super.getAssets();
    }

    return BuildHooksAndroid.getAssets(this);
  }

  @Override
  public Resources getResources() {
    if (!BuildHooksAndroid.isEnabled()) {
      return super.getResources();
    }

    return BuildHooksAndroid.getResources(this);
  }

  @Override
  public Resources.Theme getTheme() {
    if (!BuildHooksAndroid.isEnabled()) {
      return super.getTheme();
    }

    return BuildHooksAndroid.getTheme(this);
  }

  @Override
  public void setTheme(int resid) {
    if (!BuildHooksAndroid.isEnabled()) {
      super.setTheme(resid);
      return;
    }

    BuildHooksAndroid.setTheme(this, resid);
  }


  /**
   * Puts items that have an icon before items without one, and otherwise orders them by name.
   */
  private static class CountryComparator implements Serializable, Comparator {

    @Override
    public int compare(Object o, Object o1) {
      return compareCountries((MenuItem) o, (MenuItem) o1);
    }

    public int compareCountries(MenuItem o1, MenuItem o2) {
      // For example, an item with no icon compared with one that has an icon returns 1, so it
      // sorts later; two items that both have icons, such as "Chile" and "Austria", fall through
      // to the name comparison, so "Austria" comes first.
      if (o1.getIcon() == null && o2.getIcon() != null) {
        return 1;
      } else if (o2.getIcon() == null && o1.getIcon() != null) {
        return -1;
      }

      // A plain String comparison, so it is case-sensitive and does not depend on the locale.
      return o1.getName().compareTo(o2.getName());
    }
  }
}
