/*
 * Shows a full-screen list of countries built from LocaleHelper's map of ISO codes to names, each
 * with a flag drawable and a dialing prefix, plus a close control that finishes the activity.
 * Entries whose flag lookup returns null are dropped, and the rest are sorted before the adapter
 * receives them. Resource, asset and theme access is routed through BuildHooksAndroid whenever it
 * reports itself enabled, and goes to the platform's own implementation otherwise.
 */
package com.alrarel.browser.activities.login;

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

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.CountryPickerAdapter;
import com.alrarel.browser.helpers.CountryFlagHelper;
import com.alrarel.browser.models.Country;
import com.alrarel.browser.utilities.LocaleHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.chromium.build.BuildHooksAndroid;

public class CountryPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);
        setUpCountryRecyclerView();
        setUpCloseBar();
    }

    private void setUpCloseBar() {
        findViewById(R.id.country_picker_close).setOnClickListener(btn -> finish());

    }

    public void setUpCountryRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.country_recycler_view);
        CountryPickerAdapter adapter = new CountryPickerAdapter(getCountriesWithFlags(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<Country> getCountriesWithFlags() {
        ArrayList<Country> countries = new ArrayList<>();
        Map<String, String> countryMap = LocaleHelper.getCountryCodeMap(this);
        for (Map.Entry<String, String> entry : countryMap.entrySet()) {
            String iso = entry.getKey();
            String countryName = entry.getValue();
            Drawable flag = CountryFlagHelper.getCountryFlag(this, iso);
            // Countries with no flag drawable are left out of the list entirely.
            if (flag != null) {
                countries.add(new Country(countryName, iso, LocaleHelper.getCountryNumberPrefix(this, iso), flag));
            }
        }

        // Entries whose getFlagResource() is null go after those that have one. Otherwise the
        // order is String.compareTo on names, which is case-sensitive and ignores locale: for
        // example, "Zambia" comes before "albania" because 'Z' (90) is less than 'a' (97).
        Collections.sort(countries, new CountryComparator());
        return countries;
    }

    private static class CountryComparator implements Serializable, Comparator<Country> {

        @Override
        public int compare(Country c1, Country c2) {
            if (c1.getFlagResource() == null && c2.getFlagResource() != null) {
                return 1;
            } else if (c2.getFlagResource() == null && c1.getFlagResource() != null) {
                return -1;
            } else {
                return c1.getName().compareTo(c2.getName());
            }
        }
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // Below API 17 this returns null instead of delegating to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (BuildHooksAndroid.isEnabled()) {
                return BuildHooksAndroid.createConfigurationContext(
                        super.createConfigurationContext(overrideConfiguration));
            } else {
                return super.createConfigurationContext(overrideConfiguration);
            }
        } else {
            return null;
        }
    }

    @Override
    public AssetManager getAssets() {
        // This and the three overrides below follow the same switch: they delegate to
        // BuildHooksAndroid when it is enabled, and to the superclass otherwise.
        if (BuildHooksAndroid.isEnabled()) return BuildHooksAndroid.getAssets(this);
        else return super.getAssets();
    }

    @Override
    public Resources getResources() {
        if (BuildHooksAndroid.isEnabled()) return BuildHooksAndroid.getResources(this);
        else return super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        if (BuildHooksAndroid.isEnabled()) return BuildHooksAndroid.getTheme(this);
        else return super.getTheme();
    }

    @Override
    public void setTheme(int resid) {
        if (BuildHooksAndroid.isEnabled()) BuildHooksAndroid.setTheme(this, resid);
        else super.setTheme(resid);
    }
}
