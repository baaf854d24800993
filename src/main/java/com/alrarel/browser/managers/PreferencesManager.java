/*
 * Gives the browser one static place to read and write its persisted settings. Each getter and
 * setter pair uses one fixed key string in SharedPrefs, so a value written by a setter comes back
 * from the getter with the same key. Getters that pass a fallback return it until something is
 * stored: 0, false, empty text, -1, null or "[]" depending on the key. Keyword suggestions are the
 * one structured value: they are stored as JSON text and rebuilt into a KeywordSuggestions object
 * on each read. The class keeps no state of its own; everything lives in the preference stores.
 */
package com.alrarel.browser.managers;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.models.search.KeywordSuggestions;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.ContextUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesManager {
    /**
     * Counts the clear only after flushAll returns, so a flush that throws is never recorded as a
     * clear.
     */
    public static void clearPreferences(){
        SharedPrefs.flushAll();
        CounterClient.count(TrackingStrings.SHARED_PREF_CLEARED);
    }

    /**
     * Goes to Chromium's app SharedPreferences directly rather than through SharedPrefs. apply()
     * updates the in-memory store at once and writes to disk in the background, so the removal is
     * visible immediately but may not yet be on disk.
     */
    public static void clearChromiumPreference(String key) {
        ContextUtils.getAppSharedPreferences().edit().remove(key).apply();
    }

    /**
     * Uses the one-argument getString, so the result before any ID is stored is whatever
     * SharedPrefs returns for a missing key. Getters such as getUserId instead pass an
     * empty-string fallback.
     */
    public static String getAppsFlyerUserId() {
        return SharedPrefs.getString("af_user_id");
    }

    public static void setAppsFlyerUserId(String value) {
        SharedPrefs.putString("af_user_id", value);
    }

    /**
     * No fallback is passed here either, so the result for an unset ID depends on SharedPrefs
     * rather than on this class.
     */
    public static String getDeviceId() {
        return SharedPrefs.getString("device_id");
    }

    public static void setDeviceId(String value) {
        SharedPrefs.putString("device_id", value);
    }

    public static void setDirectCpiBannerShownAt(long value) {
        SharedPrefs.putLong("direct_cpi_banner_shown_at", value);
    }

    /**
     * Returns 0 until a time is stored, so callers must tell 0 apart from a real stored time.
     */
    public static long getDirectCpiBannerShownAt() {
        return SharedPrefs.getLong("direct_cpi_banner_shown_at", 0L);
    }

    /**
     * Returns 0 until the first check time is written.
     */
    public static long getLastDeviceLanguageCounterCheckTime() {
        return SharedPrefs.getLong("device_language_counter_timing", 0L);
    }

    public static void setLastDeviceLanguageCounterCheckTime(long value) {
        SharedPrefs.putLong("device_language_counter_timing", value);
    }

    /**
     * The empty-string fallback means callers can compare against a stored language without
     * checking for null.
     */
    public static String getLastDeviceLanguage() {
        return SharedPrefs.getString("last_device_language", "");
    }

    public static void setLastDeviceLanguage(String value) {
        SharedPrefs.putString("last_device_language", value);
    }

    public static String getUserId() {
        return SharedPrefs.getString("user_id", "");
    }

    public static void setUserId(String value) {
        SharedPrefs.putString("user_id", value);
    }

    /**
     * The day text and the count of distinct days live under two separate keys, and nothing here
     * updates them together. A caller that records a new day must also write
     * getUniqueDaysSeenInApp's value itself.
     */
    public static String getLastDaySeenInApp() {
        return SharedPrefs.getString("last_day_seen_in_app", "");
    }

    public static void setLastDaySeenInApp(String value) {
        SharedPrefs.putString("last_day_seen_in_app", value);
    }

    public static int getUniqueDaysSeenInApp() {
        return SharedPrefs.getInt("unique_days_seen_in_app", 0);
    }

    public static void setUniqueDaysSeenInApp(int value) {
        SharedPrefs.putInt("unique_days_seen_in_app", value);
    }

    /**
     * Starts at 0 and has no increment method here, so callers read the value, add to it and set
     * it back.
     */
    public static int getPagesSinceInterstitialAd() {
        return SharedPrefs.getInt("pages_since_interstitial_ad", 0);
    }

    public static void setPagesSinceInterstitialAd(int value) {
        SharedPrefs.putInt("pages_since_interstitial_ad", value);
    }

    /**
     * Returns 0 until set. The stored number is used exactly as the caller passed it, with no unit
     * conversion here.
     */
    public static long getTimeSincePageLoadAdRecorded() {
        return SharedPrefs.getLong("time_in_seconds_since_pageload_ad_recorded", 0L);
    }

    public static void setTimeSincePageLoadAdRecorded(long value) {
        SharedPrefs.putLong("time_in_seconds_since_pageload_ad_recorded", value);
    }

    /**
     * Returns 0 until a cooldown start time is stored.
     */
    public static long getPageLoadCoolDownTimerStartedAt() {
        return SharedPrefs.getLong("pageload_ad_cooldown_timer_started_at", 0L);
    }

    public static void setPageLoadCoolDownTimerStartedAt(long value) {
        SharedPrefs.putLong("pageload_ad_cooldown_timer_started_at", value);
    }

    /**
     * Counter that defaults to 0, written back whole by setInterstitialAdsSinceDirectCpi.
     */
    public static int getInterstitialAdsSinceDirectCpi() {
        return SharedPrefs.getInt("interstitial_ads_since_direct_cpi", 0);
    }

    public static void setInterstitialAdsSinceDirectCpi(int value) {
        SharedPrefs.putInt("interstitial_ads_since_direct_cpi", value);
    }

    /**
     * The index defaults to 0, so before anything is stored a caller starts at the first position.
     */
    public static int getDirectCpiHomescreenLastShownIndex() {
        return SharedPrefs.getInt("direct_cpi_homescreen_last_shown_index", 0);
    }

    public static void setDirectCpiHomescreenLastShownIndex(int value) {
        SharedPrefs.putInt("direct_cpi_homescreen_last_shown_index", value);
    }

    public static int getDirectCpiInterstitialLastShownIndex() {
        return SharedPrefs.getInt("direct_cpi_interstitial_last_shown_index", 0);
    }

    public static void setDirectCpiInterstitialLastShownIndex(int value) {
        SharedPrefs.putInt("direct_cpi_interstitial_last_shown_index", value);
    }

    /**
     * Returns 0 until the list is first recorded as updated.
     */
    public static long getDirectCPIListLastUpdatedAt() {
        return SharedPrefs.getLong("direct_cpi_list_last_updated_at", 0L);
    }

    public static void setDirectCPIListLastUpdatedAt(long value) {
        SharedPrefs.putLong("direct_cpi_list_last_updated_at", value);
    }

    public static void setTrackDeviceHash(int value) {
        SharedPrefs.putInt("TRACK_DEVICE_HASH", value);
    }

    public static int getTrackDeviceHash() {
        // The fallback is -1 rather than 0, so an unset hash differs from a stored hash of 0. A
        // stored hash of -1, though, cannot be told apart from unset.
        return SharedPrefs.getInt("TRACK_DEVICE_HASH", -1);
    }

    public static void setTrackNetworkHash(int value) {
        SharedPrefs.putInt("TRACK_NETWORK_HASH", value);
    }

    public static int getTrackNetworkHash() {
        // Same -1 fallback as getTrackDeviceHash.
        return SharedPrefs.getInt("TRACK_NETWORK_HASH", -1);
    }

    public static void setInstallSource(String value) {
        SharedPrefs.putString("INSTALL_SOURCE", value);
    }

    public static String getInstallSource() {
        // Passes null as the explicit fallback, so callers get null until a source is stored and
        // must check for it.
        return SharedPrefs.getString("INSTALL_SOURCE", null);
    }

    public static int getLastReportedAppVersion() {
        // Returns 0 until a version is stored, which is below any positive version number a caller
        // compares with.
        return SharedPrefs.getInt("last_reported_version", 0);
    }

    public static void setLastReportedAppVersion(int value) {
        SharedPrefs.putInt("last_reported_version", value);
    }

    /**
     * Always writes true. No method in this class writes false to this key.
     */
    public static void setAfInstallTrackSuccess() {
        SharedPrefs.putBoolean("af_install_track_success", true);
    }

    public static boolean getAfInstallTrackSuccess() {
        return SharedPrefs.getBoolean("af_install_track_success", false);
    }

    public static void setShortcutsInitialized(boolean value) {
        SharedPrefs.putBoolean("shortcuts_initialized", value);
    }

    public static boolean getShortcutsInitialized() {
        return SharedPrefs.getBoolean("shortcuts_initialized", false);
    }

    /**
     * Kept as text with an empty-string fallback, unlike the long timestamps elsewhere in this
     * class.
     */
    public static String getBannerImperssionCountersLastUpdated() {
        return SharedPrefs.getString("banner_impression_counters_last_updated", "");
    }

    public static void setBannerImperssionCountersLastUpdated(String value) {
        SharedPrefs.putString("banner_impression_counters_last_updated", value);
    }

    /**
     * This total and the three per-source counters below are stored under separate keys. Setting
     * one does not change the others, so callers keep the total in step themselves.
     */
    public static int getTotalBannerImpressions() {
        return SharedPrefs.getInt("total_banner_impressions", 0);
    }

    public static void setTotalBannerImpressions(int value) {
        SharedPrefs.putInt("total_banner_impressions", value);
    }

    public static int getProgrammaticAdsBannerImpressions() {
        return SharedPrefs.getInt("programmatic_ads_banner_impressions", 0);
    }

    public static void setProgrammaticAdsBannerImpressions(int value) {
        SharedPrefs.putInt("programmatic_ads_banner_impressions", value);
    }

    public static int getTrendingSearchTermsBannerImpressions() {
        return SharedPrefs.getInt("trending_search_terms_banner_impressions", 0);
    }

    public static void setTrendingSearchTermsBannerImpressions(int value) {
        SharedPrefs.putInt("trending_search_terms_banner_impressions", value);
    }

    public static int getAppWallBannerImpressions() {
        return SharedPrefs.getInt("app_wall_banner_impressions", 0);
    }

    public static void setAppWallBannerImpressions(int value) {
        SharedPrefs.putInt("app_wall_banner_impressions", value);
    }

    /**
     * The retargeted product ads as a JSON array; "[]" until any are stored.
     */
    public static String getRetargetedAdsJSON() {
        return SharedPrefs.getString("retargeted_ads_json", "[]");
    }

    /**
     * Stores the text exactly as given. Nothing here checks that it is a JSON array, and the
     * getter returns whatever was stored.
     */
    public static void setRetargetedAdsJSON(String value) {
        SharedPrefs.putString("retargeted_ads_json", value);
    }

    public static int getBannerProgrammaticAdsRatio() {
        // Returns 0 until a ratio is stored.
        return SharedPrefs.getInt("banner_programmatic_ads_ratio", 0);
    }

    public static void setBannerProgrammaticAdsRatio(int value) {
        SharedPrefs.putInt("banner_programmatic_ads_ratio", value);
    }

    public static boolean getAdServerBannerImpressionCapReached() {
        // Returns false until set, so the cap counts as not reached until a caller records
        // otherwise.
        return SharedPrefs.getBoolean("banner_impression_cap_reached", false);
    }

    public static void setAdServerBannerImpressionCapReached(boolean value) {
        SharedPrefs.putBoolean("banner_impression_cap_reached", value);
    }

    public static void setKeywordSuggestions(KeywordSuggestions keywordSuggestions) {
        // Serialises through toJson().toString() before storing. A null argument throws
        // NullPointerException before anything is written.
        SharedPrefs.putString("keyword_suggestions", keywordSuggestions.toJson().toString());
    }

    public static KeywordSuggestions getKeywordSuggestions() {
        // Never returns null. Blank stored text and text that fails to parse both give a
        // KeywordSuggestions built from an empty JSONArray.
        String keywordSuggestionsJsonString = SharedPrefs.getString("keyword_suggestions");
        KeywordSuggestions keywordSuggestions;

        // Blank text skips parsing entirely and goes straight to the empty-list result.
        if (StringUtils.isBlank(keywordSuggestionsJsonString)) {
            keywordSuggestions = new KeywordSuggestions(new JSONArray());
        } else {
            try {
                // Stored text such as "{}" or "abc" makes the JSONArray constructor throw
                // JSONException. The exception is caught below, so a corrupt value turns into no
                // suggestions instead of an error.
                JSONArray keywordSuggestionsJsonArray = new JSONArray(keywordSuggestionsJsonString);
                keywordSuggestions = new KeywordSuggestions(keywordSuggestionsJsonArray);
            } catch (JSONException e) {
                keywordSuggestions = new KeywordSuggestions(new JSONArray());
            }
        }

        return keywordSuggestions;
    }

    public static boolean isAdDebugModeEnabled() {
        // Returns false until the mode is turned on.
        return SharedPrefs.getBoolean("ad_debug_mode", false);
    }

    public static void setAdDebugMode(boolean value) {
        SharedPrefs.putBoolean("ad_debug_mode", value);
    }

    public static void setSearchIconOrCalloutClicked(boolean value) {
        SharedPrefs.putBoolean("search_icon_callout_clicked", value);
    }

    /**
     * Returns false until a click is recorded through setSearchIconOrCalloutClicked.
     */
    public static boolean wasSearchIconOrCalloutClicked() {
        return SharedPrefs.getBoolean("search_icon_callout_clicked", false);
    }

    public static void setSearchIconCalloutFirstCheckedAt(long value) {
        SharedPrefs.putLong("search_icon_callout_first_checked_at", value);
    }

    public static long getSearchIconCalloutFirstCheckedAt() {
        // Returns 0 until the first check time is stored.
        return SharedPrefs.getLong("search_icon_callout_first_checked_at", 0L);
    }

    public static void setSearchIconCalloutShownAt(long value) {
        SharedPrefs.putLong("search_icon_callout_shown_at", value);
    }

    public static long getSearchIconCalloutShownAt() {
        // Returns 0 until the callout is first recorded as shown.
        return SharedPrefs.getLong("search_icon_callout_shown_at", 0L);
    }

    public static void incrementSearchIconCalloutShownCount() {
        // Reads the current count, with 0 when unset, and stores that plus one. For example, a
        // stored 2 becomes 3, and the first call on an unset key stores 1.
        SharedPrefs.putLong(
            "search_icon_callout_shown_count", getSearchIconCalloutShownCount() + 1
        );
    }

    public static long getSearchIconCalloutShownCount() {
        // Stored as a long, unlike the int counters elsewhere in this class.
        return SharedPrefs.getLong("search_icon_callout_shown_count", 0L);
    }

    public static String getBeaconBrandName() {
        // This and the other beacon brand text getters below use the one-argument getString. What
        // they return before a value is stored depends on SharedPrefs.
        return SharedPrefs.getString("beacon_brand_name");
    }

    public static void setBeaconBrandName(String value) {
        SharedPrefs.putString("beacon_brand_name", value);
    }

    public static String getBeaconBrandAppPackage() {
        return SharedPrefs.getString("beacon_brand_app_package");
    }

    public static void setBeaconBrandAppPackage(String value) {
        SharedPrefs.putString("beacon_brand_app_package", value);
    }

    public static String getBeaconBrandBackgroundUrl() {
        return SharedPrefs.getString("beacon_brand_background_url");
    }

    public static void setBeaconBrandBackgroundUrl(String value) {
        SharedPrefs.putString("beacon_brand_background_url", value);
    }

    public static String getBeaconBrandIconUrl() {
        return SharedPrefs.getString("beacon_brand_icon_url");
    }

    public static void setBeaconBrandIconUrl(String value) {
        SharedPrefs.putString("beacon_brand_icon_url", value);
    }

    public static String getBeaconBrandBrandLogoUrl() {
        return SharedPrefs.getString("beacon_brand_brand_logo_url");
    }

    /**
     * Writes the same key that getBeaconBrandBrandLogoUrl reads, despite the different
     * capitalisation in the method name.
     */
    public static void setBeaconBrandBrandlogoUrl(String value) {
        SharedPrefs.putString("beacon_brand_brand_logo_url", value);
    }

    public static String getBeaconBrandCardTitle() {
        return SharedPrefs.getString("beacon_brand_card_title");
    }

    public static void setBeaconBrandCardTitle(String value) {
        SharedPrefs.putString("beacon_brand_card_title", value);
    }

    public static String getBeaconBrandCardDesc() {
        return SharedPrefs.getString("beacon_brand_card_desc");
    }

    public static void setBeaconBrandCardDesc(String value) {
        SharedPrefs.putString("beacon_brand_card_desc", value);
    }

    public static String getBeaconBrandDialogTitle() {
        return SharedPrefs.getString("beacon_brand_dialog_title");
    }

    public static void setBeaconBrandDialogTitle(String value) {
        SharedPrefs.putString("beacon_brand_dialog_title", value);
    }

    public static String getBeaconBrandDialogDesc() {
        return SharedPrefs.getString("beacon_brand_dialog_desc");
    }

    public static void setBeaconBrandDialogDesc(String value) {
        SharedPrefs.putString("beacon_brand_dialog_desc", value);
    }

    public static String getBeaconBrandBannerAdUnitId() {
        return SharedPrefs.getString("beacon_brand_banner_ad_unit_id");
    }

    public static void setBeaconBrandBannerAdUnitId(String value) {
        SharedPrefs.putString("beacon_brand_banner_ad_unit_id", value);
    }

    public static String getBeaconBrandInterstitialAdUnitId() {
        return SharedPrefs.getString("beacon_brand_interstitial_ad_unit_id");
    }

    public static void setBeaconBrandInterstitialAdUnitId(String value) {
        SharedPrefs.putString("beacon_brand_interstitial_ad_unit_id", value);
    }

    public static String getBeaconBrandVideoAdUnitId() {
        return SharedPrefs.getString("beacon_brand_video_ad_unit_id");
    }

    public static void setBeaconBrandVideoAdUnitId(String value) {
        SharedPrefs.putString("beacon_brand_video_ad_unit_id", value);
    }

    public static long getBeaconBrandExpiration() {
        // Returns 0 until an expiration is stored, so callers must not read 0 as a real expiry
        // time.
        return SharedPrefs.getLong("beacon_brand_expiration", 0L);
    }

    public static void setBeaconBrandExpiration(long value) {
        SharedPrefs.putLong("beacon_brand_expiration", value);
    }

    public static long getBeaconBrandInfoLastUpdated() {
        // Returns 0 until brand info is first recorded as updated.
        return SharedPrefs.getLong("beacon_brand_info_last_updated", 0L);
    }

    public static void setBeaconBrandInfoLastUpdated(long value) {
        SharedPrefs.putLong("beacon_brand_info_last_updated", value);
    }

    public static long getBeaconBrandVideoLastWatched() {
        // Returns 0 until a watch is recorded.
        return SharedPrefs.getLong("beacon_brand_video_last_watched", 0L);
    }

    public static void setBeaconBrandVideoLastWatched(long value) {
        SharedPrefs.putLong("beacon_brand_video_last_watched", value);
    }

    public static int getNumRewardedVideosWatched() {
        // Returns 0 until set. The class has no increment for this counter, so callers read it,
        // add one and set it back.
        return SharedPrefs.getInt("num_rewarded_videos_watched", 0);
    }

    public static void setNumRewardedVideosWatched(int value) {
        SharedPrefs.putInt("num_rewarded_videos_watched", value);
    }

    public static long getTimeRewardedVideoLastWatched() {
        // Returns 0 until a rewarded video is recorded as watched.
        return SharedPrefs.getLong("time_rewarded_video_last_watched", 0L);
    }

    public static void setTimeRewardedVideoLastWatched(long value) {
        SharedPrefs.putLong("time_rewarded_video_last_watched", value);
    }
}
