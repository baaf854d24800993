/*
 * Works out the app's country, language and Locale. Country and language come from the user values
 * stored in WalletWrapper. Language falls back to the JVM default locale, and country falls back
 * to an empty string. getDefaultLocale maps each supported country to its own language or to
 * English. updateLocale rewrites the process-wide default Locale and the application Resources
 * configuration. The phone-code and country-name maps are rebuilt from string-array resources on
 * every call. setPreLoginIPCountry feeds a country derived from the IP address into prefs,
 * ApiClient and updateLocale, but only before login.
 */
package com.alrarel.browser.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.exceptions.UnsupportedCountry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class LocaleHelper {
    public static final String TAG = LocaleHelper.class.getSimpleName();

    public static final String INDIA_COUNTRY_CODE = "IN";
    public static final String INDONESIA_COUNTRY_CODE = "ID";
    public static final String BRAZIL_COUNTRY_CODE = "BR";
    public static final String MEXICO_COUNTRY_CODE = "MX";
    public static final String PHILIPPINES_COUNTRY_CODE = "PH";
    public static final String MALAYSIA_COUNTRY_CODE = "MY";
    public static final String NIGERIA_COUNTRY_CODE = "NG";
    public static final String SOUTH_AFRICA_COUNTRY_CODE = "ZA";
    public static final String KENYA_COUNTRY_CODE = "KE";
    public static final String GHANA_COUNTRY_CODE = "GH";
    public static final String US_COUNTRY_CODE = "US";
    public static final String HINDI_LANGUAGE_CODE = "hi";
    public static final String INDONESIAN_LANGUAGE_CODE = "in";
    public static final String PORTUGUESE_LANGUAGE_CODE = "pt";
    public static final String SPANISH_LANGUAGE_CODE = "es";
    public static final String MALAY_LANGUAGE_CODE = "ms";
    public static final String ENGLISH_LANGUAGE_CODE = "en";
    public static final String TAGALOG_LANGUAGE_CODE = "tl";

    /**
     * Used only by updateLocale: a system language outside this set is replaced with
     * DEFAULT_LANGUAGE.
     */
    private static final Set<String> SUPPORTED_LANGUAGES =
            new HashSet<>(Arrays.asList("en", "es", "tl", "hi", "in", "ms", "pt"));

    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Used only by getCountryCode, when no country has been stored.
     */
    private static final String DEFAULT_COUNTRY = INDIA_COUNTRY_CODE; // Default to india


    /*
        Configuration.getLocales() is only available from API 24 on
     */
    public static Locale getSystemLocale() {
        Context context = ContextUtils.getApplicationContext();
        Configuration configuration = context.getResources().getConfiguration();
        int apilevel = Build.VERSION.SDK_INT;
        // Picks the API path at runtime. On N and above the first entry of the LocaleList is used,
        // which can be null when the list is empty.
        return apilevel < Build.VERSION_CODES.N ? getLegacySystemLocale(configuration) : getSystemLocale(configuration);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getSystemLocale(Configuration configuration) {
        LocaleList localeList = configuration.getLocales();
        if (localeList != null && !localeList.isEmpty()) {
            return localeList.get(0);
        } else {
            return null;
        }
    }

    private static Locale getLegacySystemLocale(Configuration configuration) {
        return configuration.locale;
    }


    public static void trackCountryData() {
        Locale sysLocale = getSystemLocale();

        // Locale.getDefault() can differ from the system locale because updateLocale calls
        // Locale.setDefault, so both values are recorded.
        String defaultCountry = Locale.getDefault().getCountry();
        String sysLocaleCountry = sysLocale == null? "" : sysLocale.getCountry();
        String countryCode = getCountry();
        String deviceLanguage = getLanguage();

        // The four values are sent in a fixed order: JVM default country, system country, stored
        // country, language.
        CounterClient.countExact(TrackingStrings.DEVICE_COUNTRY_DATA_V2.value(), defaultCountry, sysLocaleCountry,
                countryCode, deviceLanguage);
    }

    /**
     * Country related methods
     */
    public static String getCountry() {
        String country =  WalletWrapper.getInstance().getUserCountry();
        // Normalised to "" so that callers can switch on or compare the result without a null
        // check; a switch on a null String throws.
        if (country == null) {
            country = "";
        }
        return country;
    }
    public static void setCountry(String country){
        WalletWrapper.getInstance().setUserCountry(country);
    }

    /**
     * A blank stored country becomes "IN" before the lookup. A country absent from the phone-code
     * map raises UnsupportedCountry instead of returning null.
     */
    public static String getCountryCode(Context ctx) throws UnsupportedCountry {
        String country =  getCountry();
        if(StringUtils.isBlank(country)) {
            country = DEFAULT_COUNTRY;
        }

        Map<String, String> phoneCodeMap = getPhoneCodeMap(ctx);
        if(!phoneCodeMap.containsKey(country)) {
            throw new UnsupportedCountry(country);
        }
        return phoneCodeMap.get(country);
    }

    public static String getCountryNumberPrefix(Context ctx){
        String country = getCountry();
        // Unlike getCountryCode, there is no default here. An empty or unknown country yields
        // null.
        return getPhoneCodeMap(ctx).get(country);
    }

    public static String getCountryNumberPrefix(Context ctx, String countryCode) {
        return getPhoneCodeMap(ctx).get(countryCode);
    }

    /**
     * Language related methods
     */
    public static String getLanguage() {
        String lang =  WalletWrapper.getInstance().getUserLanguage();
        // A blank stored language falls back to the JVM default language, which updateLocale may
        // itself have changed.
        return StringUtils.isBlank(lang) ? Locale.getDefault().getLanguage() : lang;
    }

    public static Boolean isIndia() {
        String country = getCountry();
        // Case-sensitive, so only an exact "IN" matches.
        return country != null && country.equals(INDIA_COUNTRY_CODE);
    }

    /** Return country code, phone code map */
    private static Map<String, String> getPhoneCodeMap(Context ctx) {
        // Each array entry is split on commas. The first field becomes the value, and the trimmed
        // second field, uppercased with the current default locale, becomes the key. For example,
        // "91, in" maps "IN" to "91". An entry without a comma throws
        // ArrayIndexOutOfBoundsException, and a later duplicate key overwrites an earlier one.
        String code;
        String name;
        Map<String, String> codes = new HashMap<>();
        String[] countryCodes = ctx.getResources().getStringArray(R.array.country_codes);
        Locale currentLoc = Locale.getDefault();
        for (String countryCode : countryCodes) {
            String[] rec = countryCode.split(",");
            code = rec[0];
            name = rec[1].trim().toUpperCase(currentLoc);
            codes.put(name, code);
        }
        return codes;
    }

    /** Return country code, country name map */
    public static Map<String, String> getCountryCodeMap(Context ctx) {
        String code;
        String name;
        Map<String, String> codes = new HashMap<String, String>();
        // A null context yields an empty map rather than an exception.
        if (ctx != null) {
            String[] countryNames = ctx.getResources().getStringArray(R.array.country_names);
            Locale currentLoc = Locale.getDefault();
            for (String countryName : countryNames) {
                String[] rec = countryName.split(",");
                code = rec[0];
                // Keyed by the uppercased second field, with the first field as the value.
                // getCountryName looks the stored country up among these keys and returns null
                // when it is absent.
                name = rec[1].trim().toUpperCase(currentLoc);
                codes.put(name, code);
            }
        }
        return codes;
    }

    /**
     * Return the default locale to be used by wallet, based on the current country and language
     */
    public static Locale getDefaultLocale(){
        String country = getCountry();
        String lang = LocaleHelper.getLanguage();

        Locale loc;
        // getCountry never returns null, so this switch cannot throw. Examples: "MX" with language
        // "es" gives es_MX, but with "en" gives en_MX. "US" always gives en_US. "FR" gives the JVM
        // default and is counted, while "" gives the default silently.
        switch(country){
            case MEXICO_COUNTRY_CODE:
                loc = languageRestrictedLocale(country, lang, SPANISH_LANGUAGE_CODE);
                break;
            case INDONESIA_COUNTRY_CODE:
                loc = languageRestrictedLocale(country, lang, INDONESIAN_LANGUAGE_CODE);
                break;
            case PHILIPPINES_COUNTRY_CODE:
                loc = languageRestrictedLocale(country, lang, TAGALOG_LANGUAGE_CODE);
                break;
            case BRAZIL_COUNTRY_CODE:
                loc = languageRestrictedLocale(country, lang, PORTUGUESE_LANGUAGE_CODE);
                break;
            case MALAYSIA_COUNTRY_CODE:
                loc = languageRestrictedLocale(country, lang, MALAY_LANGUAGE_CODE);
                break;
            case INDIA_COUNTRY_CODE:
                loc = languageRestrictedLocale(country, lang, HINDI_LANGUAGE_CODE);
                break;
            case SOUTH_AFRICA_COUNTRY_CODE:
            case NIGERIA_COUNTRY_CODE:
            case KENYA_COUNTRY_CODE:
            case GHANA_COUNTRY_CODE:
            case US_COUNTRY_CODE:
                loc = new Locale(ENGLISH_LANGUAGE_CODE, country);
                break;
            default:
                loc = Locale.getDefault();
                if(!StringUtils.isBlank(country)) { // Track this to see unsupported countries
                    // Do not hit with the empty countries
                    CounterClient.countExact(TrackingStrings.GET_DEFAULT_LOCALE.value(),
                            TrackingStrings.UNSUPPORTED_COUNTRY.value(), country,
                            loc.getCountry());
                }
        }

        return loc;
    }

    private static Locale languageRestrictedLocale(String country, String defaultLanguage, String countryLanguage){
        // The user's language is kept only when it equals the country's own language; any other
        // language falls back to English for that country.
        return StringUtils.nullToEmpty(defaultLanguage).equals(countryLanguage)
                ? new Locale(defaultLanguage, country)
                : new Locale(ENGLISH_LANGUAGE_CODE, country);
    }

    public static Map<String, String> getSupportedLanguages(){
        Context context = ContextUtils.getApplicationContext();
        String country = LocaleHelper.getCountry();

        // The supported languages depend on the stored country, which may be empty.
        return WalletSDK.getSupportedLanguagesForCounty(context, country);
    }

    /**
     * Return the country name for the current country
     * @return the country full name
     */
    public static String getCountryName(Context ctx) {
        String country = getCountry();
        return getCountryCodeMap(ctx).get(country);
    }

    /**
     * Update the locale for the current country
     */
    public static void updateLocale(){
        updateLocale(getCountry());
    }

    public static void updateLocale(String country){

        // Starts from the current JVM default language, not the stored user language.
        String language = Locale.getDefault().getLanguage();

        // Does nothing when either the language or the country is empty.
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {

            if (!SUPPORTED_LANGUAGES.contains(language)) {
                language = DEFAULT_LANGUAGE;
            }

            // Example: a default of fr_FR with country "IN" has an unsupported language, so it
            // becomes en_IN.
            Locale newLocale = new Locale(language, country);
            Locale locale = Locale.getDefault();

            // Skipped when the locale is already in place, so repeated calls with the same values
            // neither reconfigure nor count again.
            if (!newLocale.equals(locale)) {
                Locale.setDefault(newLocale);

                Configuration configuration = new Configuration();
                configuration.locale = newLocale;

                Context context = ContextUtils.getApplicationContext();
                Resources resources = context.getResources();
                resources.updateConfiguration(configuration,
                        resources.getDisplayMetrics());

                // Records the new language and country followed by the previous ones.
                CounterClient.count(TrackingStrings.LOCALE_CHANGE.value(), language, country,
                        locale.getLanguage(), locale.getCountry());

                Log.d(TAG, "Set Locale to country: " + country + " and language: " + language );
            }
        }
    }

    public static void setPreLoginIPCountry(String preLoginIPCountry) {
        // Ignored when the value is blank or the user is logged in, so it only affects the
        // pre-login state.
        if(StringUtils.isBlank(preLoginIPCountry) || WalletWrapper.getInstance().isLoggedIn()){
            return;
        }

        // The value is stored first, then given to ApiClient, then used to update the locale.
        SharedPrefs.putString("pre_login_ip_country", preLoginIPCountry);
        // Now we have the country, pass it to the API client and update the locale
        ApiClient.setCountry(preLoginIPCountry);
        updateLocale(preLoginIPCountry);
    }

    public static String getFullLangString() {
        // The parts are joined without a separator, for example "en" + "IN" gives "enIN". An empty
        // country yields only the language.
        return getLanguage() + getCountry();
    }

    /**
     * Pairs a language code with the string resource id of its display name.
     */
    public enum LangCode {
        ENGLISH("en", R.string.notranslate_english),
        HINDI("hi", R.string.notranslate_hindi);

        public final String languageCode;
        public final int languageName;

        LangCode(String languageCode, int languageName) {
            this.languageCode = languageCode;
            this.languageName = languageName;
        }
    }
}
