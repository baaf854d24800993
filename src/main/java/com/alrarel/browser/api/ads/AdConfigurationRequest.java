/*
 * Fetches the ad configuration for a country and language from v1/get_ad_config, signed with the
 * user's session token. A successful response is flattened into one map of settings, keyed by the
 * same strings the server uses.
 */
package com.alrarel.browser.api.ads;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.JSONUtils;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.search.KeywordSuggestions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AdConfigurationRequest extends AuthenticatedApiRequest<AdConfigurationRequest.AdConfigurationResponse> {
    /**
     * Each constant is both the field name read from the response data and the key under which its
     * value is stored in the result map.
     */
    public static final String BEHAVIORAL_SEGMENTS = "behavioral_segments_v2";
    public static final String DECLARED_SEGMENTS = "declared_segments";
    public static final String NATIVE_PLACEMENT_ID = "native_placement_id";
    public static final String KEYWORD_SUGGESTIONS = "keyword_suggestions";
    public static final String MOPUB_BANNER_PLACEMENT_ID = "mopub_banner_placement_id";
    public static final String PAGES_BETWEEN_INTERSTITIAL_ADS = "pages_between_interstitial_ads";
    public static final String INTERSTITIAL_COOL_DOWN_SECONDS = "interstitial_cool_down_seconds";
    public static final String PAGELOADS_BEFORE = "pageloads_before";
    public static final String BANNER_TYPE_RATIOS = "banner_type_ratios";
    public static final String BANNER_ADSERVER_IMPRESSION_CAP = "banner_adserver_impression_cap";
    public static final String AD_RETARGETING_REFRESH_RATE_SECONDS = "ad_retargeting_refresh_rate_seconds";
    public AdConfigurationRequest(String country, String language) {
        // The token is read from AuthHelper when the request is built, not when it is sent.
        super(AuthHelper.getSessionToken());
        this.addArg("country", country);
        this.addArg("language", language);
    }

    @Override
    protected String endpoint() {
        return "v1/get_ad_config";
    }

    @Override
    public AdConfigurationResponse parseResponse(okhttp3.Response response) {
        return new AdConfigurationResponse(response);
    }

    public static class AdConfigurationResponse extends JanaApiResponse {
        private HashMap<String, Object> adConfig;
        AdConfigurationResponse(okhttp3.Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // On a failed response adConfig is never created, so getAdConfig returns null rather
            // than an empty map.
            if(isSuccessful()) {
                adConfig = new HashMap<>();
                // Raw HashMap.class leaves the segment maps unchecked; their values are later cast
                // to String when MoPub keywords are built.
                HashMap<String, String> behavioralSegments = getResponseDataItem(HashMap.class, BEHAVIORAL_SEGMENTS);
                String nativePlacementId = getResponseDataItem(String.class, NATIVE_PLACEMENT_ID);
                HashMap<String, String> declaredSegments = getResponseDataItem(HashMap.class, DECLARED_SEGMENTS);
                ArrayList keywordsObj = getResponseDataItem(ArrayList.class, KEYWORD_SUGGESTIONS);
                KeywordSuggestions keywordSuggestions;

                // Keyword suggestions are stored only when the field is present and converts to
                // JSON; if conversion throws, the key is simply absent.
                if(keywordsObj != null) {
                    try {
                        JSONArray keywordArray = JSONUtils.jsonFromCollection(keywordsObj);
                        keywordSuggestions = new KeywordSuggestions(keywordArray);
                        adConfig.put("keyword_suggestions", keywordSuggestions);
                    } catch (JSONException jsonArrayException) {
                    }
                }

                // These three are put even when the response lacks them, so the key exists with a
                // null value.
                adConfig.put("native_placement_id", nativePlacementId);
                adConfig.put("behavioral_segments_v2", behavioralSegments);
                adConfig.put("declared_segments", declaredSegments);
                // Placement, interstitial, banner and retargeting settings, null when not sent.
                for (String key : new String[] {MOPUB_BANNER_PLACEMENT_ID, PAGES_BETWEEN_INTERSTITIAL_ADS,
                        INTERSTITIAL_COOL_DOWN_SECONDS, PAGELOADS_BEFORE, BANNER_TYPE_RATIOS,
                        BANNER_ADSERVER_IMPRESSION_CAP, AD_RETARGETING_REFRESH_RATE_SECONDS}) {
                    // Asking for Object.class leaves each value untyped, so whoever reads the map
                    // must cast it.
                    adConfig.put(key, getResponseDataItem(Object.class, key));
                }
            }
        }

        /**
         * Returns the map itself, so changes made by one caller are seen by every later reader of
         * this response.
         */
        public HashMap<String, Object> getAdConfig() {
            return adConfig;
        }
    }
}
