/*
 * Reads and writes the user's selected country in preferences and resolves it against string-array
 * resources. The country is stored as a two-letter code, and getCountry turns a missing or blank
 * value into an empty string. That code is then looked up in maps rebuilt from resources on every
 * call: country codes, country names, and flag drawables. Code and name entries are
 * comma-separated lines whose second field, trimmed and uppercased, is the key. Flag codes and
 * flag resources are two parallel arrays matched by index.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.utility.PrefsUtil;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class to facilitate operations on country information.
 * Country information is retrieved from resource files and from stored preferences.
 */
public class CountryHelper {

	public static final String TAG = CountryHelper.class.getSimpleName();

	public static boolean isIndia(Context context) {
		return "IN".equals(getCountry(context));
	}

	/**
	 * A blank or null country is ignored rather than stored, so this cannot clear an already
	 * selected country.
	 */
	public static void setCountry(Context context, String country) {
		if (context != null && !FormatUtil.isBlank(country)) {
			PrefsUtil.putString(context, "com.ralvonix.ewallet.sdk.COUNTRY", country);
		}
	}

	/**
	 * Returns the two character ISO 2-letter country code.
	 * Returns empty string if not set.
	 */
	public static String getCountry(Context context) {
		String country = PrefsUtil.getStringOrDefault(context, "com.ralvonix.ewallet.sdk.COUNTRY", null);
		if (FormatUtil.isBlank(country)) {
			// No country set yet
			return "";
		}
		return country;
	}

	public static String getCountryName(Context context) {
		String code = getCountry(context);

		Map<String, String> countryNameMap = getCountryNameMap(context);

		// Returns null when the stored code, or the empty string for no selection, has no entry in
		// the name array.
		return countryNameMap.get(code);
	}

	public static String getDeviceLanguage() {
		return Locale.getDefault().getLanguage(); // ISO 639-1
	}

	/**
	 * Returns the country code for the given country.
	 * If a country is not selected, returns blank string.
	 */
	public static String getCountryCode(Context context) {
		String country = getCountry(context);
		if (FormatUtil.isBlank(country)) {
			// No country set yet
			return "";
		}

		Map<String, String> map = buildCountryCodeMap(context);
		// Returns null if the stored country has no line in the codes array.
		return map.get(country);
	}

	/**
	 * The argument must already be trimmed and uppercase, because map keys are normalized that way
	 * but the argument is used as given.
	 */
	public static String lookupCountryCode(Context context, String countryCode) {
		Map<String, String> map = buildCountryCodeMap(context);
		return map.get(countryCode);
	}

	/**
	 * Each resource line is split on commas; a line such as "X, ab" yields key "AB" and value "X".
	 * The value is not trimmed, and a line without a comma throws ArrayIndexOutOfBoundsException.
	 * A null context gives an empty map.
	 */
	private static Map<String, String> buildCountryCodeMap(Context context) {
		Map<String, String> map = new HashMap<>();

		if (context != null) {
			String[] entries = context.getResources().getStringArray(R.array.country_codes);

			String[] tokens;

			for (String line : entries) {
				tokens = line.split(",");
				// A later line with the same key overwrites an earlier one.
				map.put(tokens[1].trim().toUpperCase(Locale.getDefault()), tokens[0]);
			}
		}

		return map;
	}

	public static Map<String, String> getCountryNameMap(Context context) {
		Map<String, String> map = new HashMap<>();

		if (context != null) {
			String[] entries = context.getResources().getStringArray(R.array.country_names);

			String[] tokens;

			for (String line : entries) {
				tokens = line.split(",");
				map.put(tokens[1].trim().toUpperCase(Locale.getDefault()), tokens[0]);
			}
		}

		return map;
	}

	public static boolean isCountrySelectionEnabled(Context context) {
		return PrefsUtil.getBoolean(context, "com.ralvonix.ewallet.sdk.ENABLE_COUNTRY_SELECTION");
	}

	public static void setCountrySelectionEnabled(Context context, boolean enabled) {
		PrefsUtil.putBoolean(context, "com.ralvonix.ewallet.sdk.ENABLE_COUNTRY_SELECTION", enabled);
	}

	public static String getLanguageDisplayName(String isoLanguageCode) {
		// The language name is shown in the device's default locale, not in the language itself.
		return new Locale(isoLanguageCode).getDisplayLanguage();
	}

	public static Drawable getCountryFlag(Context context) {
		String country = getCountry(context);
		return getFlagDrawable(context, country);
	}

	/**
	 * Returns null both for a code not in the flag arrays and for a listed code whose resource
	 * entry could not be resolved, since both give -1.
	 */
	public static Drawable getFlagDrawable(Context context, String code) {
		int id = getFlagResourceId(context, code);
		if (id == -1) {
			return null;
		}
		return AppCompatResources.getDrawable(context, id);
	}

	/**
	 * Returns a map of country codes to flag resource IDs.
	 * The codes and the flag resources are kept in two parallel arrays.
	 */
	private static Map<String, Integer> buildFlagResourceMap(Context context) {

		String[] codes = context
				.getResources()
				.getStringArray(R.array.country_flag_codes);

		TypedArray resources = context
				.getResources()
				.obtainTypedArray(R.array.country_flag_resources);

		Map<String, Integer> map = new HashMap<>();

		int id;

		for (int i = 0; i < codes.length; i++) {
			// A position in the resource array that holds no resource reference gives -1, which is
			// stored like any other ID.
			id = resources.getResourceId(i, -1);
			map.put(codes[i], id);
		}

		// The TypedArray must be recycled after use; the codes and IDs have already been copied
		// into the map.
		resources.recycle();

		return map;
	}

	/**
	 * Rebuilds the whole flag map on every call. The code must be non-null because it is
	 * uppercased before the lookup.
	 */
	private static int getFlagResourceId(Context context, String code) {
		Map<String, Integer> map = buildFlagResourceMap(context);

		String uppercased = code.toUpperCase(Locale.US);

		if (map.containsKey(uppercased)) {
			return map.get(uppercased);
		}

		return -1;
	}

	public static String getDefaultCountry() {
		return "IN";
	}
}
