/*
 * Builds an ordered map from language code to display name for a country. parseCountry turns a
 * country code into the enum, falling back to US when the code is blank or unknown. getLanguages
 * reads that country's language array resource in order, then appends the device's default
 * language if it appears in languages_all and is not already listed.
 */
package com.ralvonix.ewallet.sdk.utility;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {

    public static Map<String, String> getLanguages(final Context context, String countryCode) {
        final CountryCode code = parseCountry(countryCode);

        Map<String, String> languages = new LinkedHashMap<>();
        for (String language : context.getResources().getStringArray(code.getLanguagesRes())) {
            try {
                languages.put(language, LocaleHelper.getLanguageDisplayName(language));
            } catch (IllegalArgumentException ret) {
                languages.put("en", LocaleHelper.getLanguageDisplayName("en"));
            }
        }
        final String language = LocaleHelper.getDefaultLanguage();
        if (!languages.containsKey(language) &&
                LanguageUtil.isLanguageAvailable(context, language)) {
            languages.put(language, LocaleHelper.getLanguageDisplayName(language));
        }
        return languages;
    }

    public static CountryCode parseCountry(String countryCode) {
        if (FormatUtil.isBlank(countryCode)) {
            // Blank input ends up as CountryCode.US through this value.
            countryCode = "us";
        }
        CountryCode code = CountryCode.US;
        try {
            // Upper-casing with Locale.ENGLISH keeps "in" as "IN" even where the device locale
            // would give a dotted capital I; a code with no constant, such as "fr", throws and
            // leaves US.
            code = CountryCode.valueOf(countryCode.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ignored) {
        }
        return code;
    }

    public static boolean isLanguageAvailable(final Context context, final String language) {
        final String[] languages = context.getResources().getStringArray(R.array.languages_all);
        // The match is exact and case-sensitive.
        return Arrays.asList(languages).contains(language);
    }

    /**
     * Each constant holds the resource ID of its country's language array.
     */
    private enum CountryCode {
        AR(R.array.languages_ar),
        BD(R.array.languages_bd),
        BR(R.array.languages_br),
        CL(R.array.languages_cl),
        CN(R.array.languages_cn),
        CO(R.array.languages_co),
        IN(R.array.languages_in),
        ID(R.array.languages_id),
        KE(R.array.languages_ke),
        LK(R.array.languages_lk),
        MX(R.array.languages_mx),
        MY(R.array.languages_my),
        NG(R.array.languages_ng),
        NP(R.array.languages_np),
        PH(R.array.languages_ph),
        PK(R.array.languages_pk),
        RU(R.array.languages_ru),
        US(R.array.languages_us),
        ZA(R.array.languages_za);

        private int languagesRes;

        CountryCode(int languagesRes) {
            this.languagesRes = languagesRes;
        }

        public int getLanguagesRes() {
            return languagesRes;
        }
    }
}
