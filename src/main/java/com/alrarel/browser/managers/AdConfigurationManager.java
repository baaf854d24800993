package com.alrarel.browser.managers;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.ads.banner.BannerTypeDetails;
import com.alrarel.browser.api.ads.AdConfigurationRequest;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.search.SearchKeywordManager;
import com.alrarel.browser.models.search.KeywordSuggestions;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.chromium.base.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's ad configuration for the user's country and language: targeting segments, MoPub
 * placements, interstitial pacing, banner shares and caps, keyword suggestions. Kept in
 * SharedPrefs, so the last configuration holds until a new one arrives.
 */
public class AdConfigurationManager {
    private static final String TAG = AdConfigurationManager.class.getSimpleName();

    /** A fetch that is not forced is skipped while the stored configuration is younger. */
    private static final long REFRESH_INTERVAL_MS = 6 * 60 * 60 * 1000L;
    /** Without a configured refresh rate, retargeted ads are refreshed hourly. */
    private static final long DEFAULT_AD_RETARGETING_REFRESH_RATE_SECONDS = 60 * 60;

    private static final String PAGELOADS_BEFORE = "pageloads_before";
    private static final String BANNER_TYPE_RATIO_PREFIX = "banner_type_ratio_";
    private static final String AD_RETARGETING_REFRESH_RATE_SECONDS = "ad_retargeting_refresh_rate_seconds";

    public static void fetchConfigurationFromServer() {
        ThreadManager.runOnNetworkThread(() -> fetchConfigurationFromServerBlocking(false));
    }

    /**
     * Only for registered users. Unless forced, does nothing while the stored configuration is
     * less than six hours old. A failed fetch keeps the stored configuration.
     */
    public static synchronized void fetchConfigurationFromServerBlocking(boolean force) {
        if (!RegistrationHelper.isRegistered()) {
            return;
        }
        long lastUpdated = SharedPrefs.getLong("ad_config_last_updated", 0);
        if (!force && Clock.getInstance().getTime() - lastUpdated < REFRESH_INTERVAL_MS) {
            return;
        }

        AdConfigurationRequest.AdConfigurationResponse response = ApiClient.doRequest(
                new AdConfigurationRequest(LocaleHelper.getCountry(), LocaleHelper.getLanguage()))
                .getResponse();
        if (response == null || !response.isSuccessful() || response.getAdConfig() == null) {
            Log.w(TAG, "Failed to fetch the ad configuration");
            return;
        }
        storeConfiguration(response.getAdConfig());
        SharedPrefs.putLong("ad_config_last_updated", Clock.getInstance().getTime());
    }

    @SuppressWarnings("unchecked")
    static void storeConfiguration(HashMap<String, Object> adConfig) {
        putMap("behavioral_segments_v2", (Map<String, Object>) adConfig.get(AdConfigurationRequest.BEHAVIORAL_SEGMENTS));
        putMap("declared_segments", (Map<String, Object>) adConfig.get(AdConfigurationRequest.DECLARED_SEGMENTS));
        SharedPrefs.putString("mopub_native_placement_id", (String) adConfig.get(AdConfigurationRequest.NATIVE_PLACEMENT_ID));
        SharedPrefs.putString("mopub_banner_placement_id", (String) adConfig.get(AdConfigurationRequest.MOPUB_BANNER_PLACEMENT_ID));

        putNumber("pages_between_interstitial_ads", adConfig.get(AdConfigurationRequest.PAGES_BETWEEN_INTERSTITIAL_ADS));
        putNumber("interstitial_cool_down_seconds", adConfig.get(AdConfigurationRequest.INTERSTITIAL_COOL_DOWN_SECONDS));
        putNumber(PAGELOADS_BEFORE, adConfig.get(AdConfigurationRequest.PAGELOADS_BEFORE));
        putNumber("banner_adserver_impression_cap", adConfig.get(AdConfigurationRequest.BANNER_ADSERVER_IMPRESSION_CAP));
        putNumber(AD_RETARGETING_REFRESH_RATE_SECONDS, adConfig.get(AdConfigurationRequest.AD_RETARGETING_REFRESH_RATE_SECONDS));

        Object ratios = adConfig.get(AdConfigurationRequest.BANNER_TYPE_RATIOS);
        for (BannerTypeDetails.BannerType type : BannerTypeDetails.BannerType.values()) {
            Object ratio = ratios instanceof Map ? ((Map) ratios).get(bannerTypeKey(type)) : null;
            if (type == BannerTypeDetails.BannerType.PROGRAMMATIC_ADS) {
                if (ratio instanceof Number) {
                    PreferencesManager.setBannerProgrammaticAdsRatio(((Number) ratio).intValue());
                } else {
                    SharedPrefs.remove("banner_programmatic_ads_ratio");
                }
            } else {
                putNumber(BANNER_TYPE_RATIO_PREFIX + bannerTypeKey(type), ratio);
            }
        }

        Object keywordSuggestions = adConfig.get(AdConfigurationRequest.KEYWORD_SUGGESTIONS);
        if (keywordSuggestions instanceof KeywordSuggestions) {
            PreferencesManager.setKeywordSuggestions((KeywordSuggestions) keywordSuggestions);
            SearchKeywordManager.getInstance().updateSuggestions((KeywordSuggestions) keywordSuggestions);
        }
    }

    private static String bannerTypeKey(BannerTypeDetails.BannerType type) {
        return type.name().toLowerCase(Locale.US);
    }

    /** A value the server did not send removes the stored one, so the default applies again. */
    private static void putNumber(String key, Object value) {
        if (value instanceof Number) {
            SharedPrefs.putLong(key, ((Number) value).longValue());
        } else {
            SharedPrefs.remove(key);
        }
    }

    private static void putMap(String key, Map<String, Object> map) {
        SharedPrefs.putString(key, map == null ? null : new JSONObject(map).toString());
    }

    private static HashMap<String, String> getMap(String key) {
        HashMap<String, String> map = new HashMap<>();
        String json = SharedPrefs.getString(key);
        if (StringUtils.isBlank(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, object.optString(name));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Stored segments are not valid JSON", e);
        }
        return map;
    }

    /** Segment name to value, for the ad macros and MoPub keywords; empty when none. */
    public static HashMap<String, String> getBehavioralSegments() {
        return getMap("behavioral_segments_v2");
    }

    public static HashMap<String, String> getDeclaredSegments() {
        return getMap("declared_segments");
    }

    public static String getMopubNativePlacementId() {
        return SharedPrefs.getString("mopub_native_placement_id", "");
    }

    public static String getMopubBannerPlacementId() {
        return SharedPrefs.getString("mopub_banner_placement_id", "");
    }

    /** 0 (no interstitials) until configured. */
    public static int getPagesBetweenInterstitialAds() {
        return (int) SharedPrefs.getLong("pages_between_interstitial_ads", 0);
    }

    /** Seconds that must pass between two interstitials; 0 until configured. */
    public static long getInterstitialCooldown() {
        return SharedPrefs.getLong("interstitial_cool_down_seconds", 0);
    }

    /** Page loads before the first interstitial; -1 when not configured. */
    public static int getPageloadsBefore() {
        return (int) SharedPrefs.getLong(PAGELOADS_BEFORE, -1);
    }

    /**
     * The type's share of the day's banner impressions, in percent. Until configured, all of them
     * go to programmatic ads.
     */
    public static int getBannerTypeRatio(BannerTypeDetails.BannerType type) {
        if (type == BannerTypeDetails.BannerType.PROGRAMMATIC_ADS) {
            return SharedPrefs.contains("banner_programmatic_ads_ratio")
                    ? PreferencesManager.getBannerProgrammaticAdsRatio() : 100;
        }
        return (int) SharedPrefs.getLong(BANNER_TYPE_RATIO_PREFIX + bannerTypeKey(type), 0);
    }

    /** Ad-server banner impressions allowed a day; no cap until configured. */
    public static int getBannerAdServerImpressionCap() {
        return (int) SharedPrefs.getLong("banner_adserver_impression_cap", Integer.MAX_VALUE);
    }

    public static long getAdRetargetingRefreshRateSeconds() {
        return SharedPrefs.getLong(AD_RETARGETING_REFRESH_RATE_SECONDS,
                DEFAULT_AD_RETARGETING_REFRESH_RATE_SECONDS);
    }
}
