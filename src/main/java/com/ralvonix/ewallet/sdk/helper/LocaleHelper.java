/*
 * Stores the user's selected country code in preferences and derives country data from it. Codes,
 * display names and flag drawables come from string and typed arrays in the SDK resources and are
 * rebuilt into maps on each call. The lookups go through getCountry, which turns a missing or
 * blank value into an empty string, so they never receive a null country.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.v7.content.res.AppCompatResources;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleHelper {

    public static final String TAG = LocaleHelper.class.getSimpleName();

    /**
     * True only when the stored country is exactly "IN". An unset country yields false.
     */
    public static boolean isIndia(Context context) {
        return "IN".equals(getCountry(context));
    }

    /**
     * Ignores a null context or a blank country, so this cannot clear a stored country.
     */
    public static void setCountry(Context context, String country) {
        if (context == null || FormatUtil.isBlank(country)) {
            return;
        }
        PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.COUNTRY", country);
    }


    /**
     * Returns the stored country, or "" when none is stored or it is blank.
     */
    public static String getCountry(Context context) {
        String country = PrefsUtil.getStringOrDefault(context, "com.ralvonix.ewallet.sdk.COUNTRY", null);
        if (FormatUtil.isBlank(country)) {
            country = "";
        }
        return country;
    }

    /**
     * Looks up the display name in the map built from country_names. Returns null when the country
     * is unset or not listed.
     */
    public static String getCountryName(Context context) {
        String country = getCountry(context);
        return getCountryNameMap(context).get(country);
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns "" for an unset country, and null when a set country has no entry in country_codes.
     */
    public static String getCountryCode(Context context) {
        String country = getCountry(context);
        return FormatUtil.isBlank(country) ? "" : getCountryCodeMap(context).get(country);
    }

    /**
     * Unlike getCountryCode there is no blank check. The argument is used as the map key directly,
     * so it must already be uppercase to match.
     */
    public static String getCountryCodeFor(Context context, String country) {
        return getCountryCodeMap(context).get(country);
    }

    /**
     * Each country_codes entry is split at commas. The second field, trimmed and uppercased,
     * becomes the key and the first field the value, so "first, xy" maps "XY" to "first". Every
     * entry needs a comma or elements[1] throws. A null context gives an empty map.
     */
    private static Map<String, String> getCountryCodeMap(Context context) {
        Map<String, String> codeMap = new HashMap<>();
        if (context != null) {
            String[] codeArray = context.getResources().getStringArray(R.array.country_codes);
            for (String code : codeArray) {
                String[] elements = code.split(",");
                codeMap.put(elements[1].trim().toUpperCase(Locale.getDefault()), elements[0]);
            }
        }
        return codeMap;
    }

    /**
     * Uses the same parsing as the code map over country_names: the uppercased second field is the
     * key and the first field is the name.
     */
    public static Map<String, String> getCountryNameMap(Context context) {
        Map<String, String> map = new HashMap<>();
        if (context != null) {
            String[] countryArray = context.getResources().getStringArray(R.array.country_names);
            for (String countryData : countryArray) {
                String[] elements = countryData.split(",");
                map.put(elements[1].trim().toUpperCase(Locale.getDefault()), elements[0]);
            }
        }
        return map;
    }

    public static boolean isCountrySelectionEnabled(Context context) {
        return PrefsUtil.getBoolean(context, "com.ralvonix.ewallet.sdk.ENABLE_COUNTRY_SELECTION");
    }

    public static void setCountrySelectionEnabled(Context context, boolean isEnabled) {
        PrefsUtil.putBoolean(context, "com.ralvonix.ewallet.sdk.ENABLE_COUNTRY_SELECTION", isEnabled);
    }

    /**
     * Builds a Locale from the language code and returns its language name as shown in the
     * device's default locale.
     */
    public static String getLanguageDisplayName(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage();
    }

    public static Drawable getCurrentFlag(Context context) {
        String country = getCountry(context);
        return getFlagForCountry(context, country);
    }

    /**
     * Returns null when no flag resource is known for the country.
     */
    public static Drawable getFlagForCountry(Context context, String country) {
        int resId = getFlagResourceId(context, country);
        return resId == -1 ? null : AppCompatResources.getDrawable(context, resId);
    }

    /**
     * country_flag_codes and country_flag_resources are parallel arrays, so index i of one pairs
     * with index i of the other. A slot that holds no resource maps to -1.
     */
    private static Map<String, Integer> getFlagResourceMap(Context context) {
        String[] countryArray = context.getResources().getStringArray(R.array.country_flag_codes);
        TypedArray countryDrawables = context.getResources().obtainTypedArray(R.array.country_flag_resources);
        Map<String, Integer> result = new HashMap<>();
        for (int i = 0; i < countryArray.length; i++) {
            int resId = countryDrawables.getResourceId(i, -1);
            result.put(countryArray[i], resId);
        }
        // The TypedArray must be recycled after use. The ids already copied into the map stay
        // valid.
        countryDrawables.recycle();
        return result;
    }

    /**
     * Uppercases with Locale.US before lookup, so lower- and upper-case input both match a code
     * stored in uppercase. Returns -1 when the code is absent, and a stored -1 also comes back as
     * -1.
     */
    private static int getFlagResourceId(Context context, String language) {
        Map<String, Integer> map = getFlagResourceMap(context);
        language = language.toUpperCase(Locale.US);
        if (map.containsKey(language)) {
            return map.get(language);
        } else {
            return -1;
        }
    }

    /**
     * Fixed fallback country that is not read from preferences.
     */
    public static String getDefaultCountry() {
        return "IN";
    }

    @Keep
    public interface LocaleChangeListener {
        void onChangeLocaleComplete();
    }
}
