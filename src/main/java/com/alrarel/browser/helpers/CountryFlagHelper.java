/*
 * Looks up a country's flag drawable from two resource arrays, one of country codes and one of
 * drawables, paired by index. The one-argument form uses LocaleHelper's current country. The map
 * is rebuilt from resources on every lookup, codes are upper-cased before matching, and an unknown
 * code yields null instead of a drawable.
 */
package com.alrarel.browser.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.LocaleHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryFlagHelper {

    public static Drawable getCountryFlag(Context context) {
        return getCountryFlag(context, LocaleHelper.getCountry());
    }

    public static Drawable getCountryFlag(Context context, String countryCode) {
        int flagResource = getCountryFlagResource(context, countryCode);

        return flagResource == -1 ? null : AppCompatResources.getDrawable(context, flagResource);
    }

    // Maps each country code to its flag drawable resource id, pairing the two resource arrays by index.
    private static Map<String, Integer> getFlagResourceMap(Context context) {
        String[] countryCodes = context.getResources().getStringArray(R.array.country_flag_codes);
        TypedArray countryResources = context.getResources().obtainTypedArray(R.array.country_flag_resources);

        Map<String, Integer> resourceMap = new HashMap<>();
        for (int i = 0; i < countryCodes.length; i++) {
            // getResourceId returns the -1 default for an entry that is not a resource reference,
            // and getCountryFlag then treats that entry as having no flag.
            resourceMap.put(countryCodes[i], countryResources.getResourceId(i, -1));
        }

        // recycle releases the TypedArray, so it must come after the last getResourceId call.
        countryResources.recycle();

        return resourceMap;
    }

    private static int getCountryFlagResource(Context context, String countryCode) {
        Map<String, Integer> resourceMap = getFlagResourceMap(context);

        // Locale.US makes upper-casing independent of the device locale. For example, "gb" always
        // becomes "GB", whereas in a Turkish locale an "i" would become a dotted capital and fail
        // to match.
        countryCode = countryCode.toUpperCase(Locale.US);

        return resourceMap.containsKey(countryCode) ? resourceMap.get(countryCode) : -1;
    }

}
