/*
 * Fetches the beacon brand setup over a signed call to v1/get_beacon_brand and exposes it as
 * twelve string fields. The superclass passes the raw OkHttp Response to parseResponse, which
 * wraps it in GetBeaconBrandResponse. That class fills every field in its parseExtra hook from the
 * response data, looking each one up by its JSON key. Callers then read the values through plain
 * getters.
 */
package com.alrarel.browser.api.beaconbrand;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * This is an API request to get available beacon brand information from the server.
 */

public class GetBeaconBrandRequest extends SignedJanaApiRequest<GetBeaconBrandRequest.GetBeaconBrandResponse> {

    /**
     * Path relative to the API client's base address; the signing comes from SignedJanaApiRequest.
     */
    @Override
    protected String endpoint() {
        return "v1/get_beacon_brand";
    }

    @Override
    public GetBeaconBrandResponse parseResponse(Response httpResponse) {
        return new GetBeaconBrandResponse(httpResponse);
    }

    /**
     * Holds the parsed brand fields. They are filled only when the reply is successful, so each
     * getter returns null on a failed reply.
     */
    public static class GetBeaconBrandResponse extends JanaApiResponse {

        /**
         * JSON keys looked up in the response data; each one feeds the field of the same meaning
         * declared below.
         */
        private static final String APP_PACKAGE_KEY = "app_package";
        private static final String BANNER_AD_UNIT_ID = "banner_ad_unit_id";
        private static final String BACKGROUND_URL_KEY = "brand_background_url";
        private static final String BRAND_ICON_URL_KEY = "brand_icon_url";
        private static final String BRAND_LOGO_URL_KEY = "brand_logo_url";
        private static final String BRAND_NAME_KEY = "brand_name";
        private static final String CARD_DESC_KEY = "card_desc";
        private static final String CARD_TITLE_KEY = "card_title";
        private static final String DIALOG_DESC_KEY = "dialog_desc";
        private static final String DIALOG_TITLE_KEY = "dialog_title";
        private static final String INTERSTITIAL_AD_UNIT_ID = "interstitial_ad_unit_id";
        private static final String VIDEO_AD_UNIT_ID = "video_ad_unit_id";

        /**
         * Unset (null) until parseExtra reads a successful reply; after that each is a string,
         * possibly empty.
         */
        private String appPackage;
        private String bannerAdUnitId;
        private String brandBackgroundUrl;
        private String brandIconUrl;
        private String brandLogoUrl;
        private String brandName;
        private String cardDesc;
        private String cardTitle;
        private String dialogDesc;
        private String dialogTitle;
        private String interstitialAdUnitId;
        private String videoAdUnitId;

        public GetBeaconBrandResponse(Response httpResponse) {
            super(httpResponse);
        }

        @Override
        protected void parseExtra() {
            // On failure the whole block is skipped, which leaves every field null rather than
            // empty.
            if (isSuccessful()) {
                // Each lookup passes "" as the fallback, so on success a caller can test for an
                // empty string instead of null.
                appPackage = getResponseDataItem(String.class, APP_PACKAGE_KEY, "");
                bannerAdUnitId = getResponseDataItem(String.class, BANNER_AD_UNIT_ID, "");
                brandBackgroundUrl = getResponseDataItem(String.class, BACKGROUND_URL_KEY, "");
                brandIconUrl = getResponseDataItem(String.class, BRAND_ICON_URL_KEY, "");
                brandLogoUrl = getResponseDataItem(String.class, BRAND_LOGO_URL_KEY, "");
                brandName = getResponseDataItem(String.class, BRAND_NAME_KEY, "");
                cardDesc = getResponseDataItem(String.class, CARD_DESC_KEY, "");
                cardTitle = getResponseDataItem(String.class, CARD_TITLE_KEY, "");
                dialogDesc = getResponseDataItem(String.class, DIALOG_DESC_KEY, "");
                dialogTitle = getResponseDataItem(String.class, DIALOG_TITLE_KEY, "");
                interstitialAdUnitId = getResponseDataItem(String.class, INTERSTITIAL_AD_UNIT_ID, "");
                videoAdUnitId = getResponseDataItem(String.class, VIDEO_AD_UNIT_ID, "");
            }
        }

        /**
         * Returns null when the reply failed, or "" when the key had no value on a successful
         * reply.
         */
        public String getAppPackage() {
            return appPackage;
        }

        public String getBannerAdUnitId() {
            return bannerAdUnitId;
        }

        public String getBrandBackgroundUrl() {
            return brandBackgroundUrl;
        }

        public String getBrandIconUrl() {
            return brandIconUrl;
        }

        public String getBrandLogoUrl() {
            return brandLogoUrl;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getCardDesc() {
            return cardDesc;
        }

        public String getCardTitle() {
            return cardTitle;
        }

        public String getDialogDesc() {
            return dialogDesc;
        }

        public String getDialogTitle() {
            return dialogTitle;
        }

        /**
         * Follows the same null-or-empty rule as the other getters, so check it before use.
         */
        public String getInterstitialAdUnitId() {
            return interstitialAdUnitId;
        }

        public String getVideoAdUnitId() {
            return videoAdUnitId;
        }
    }
}
