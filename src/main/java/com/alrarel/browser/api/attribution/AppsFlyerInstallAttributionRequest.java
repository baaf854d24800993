/*
 * Reports an install's attribution to v1/install_attribution as a signed request. It sends the
 * conversion data map with the country code, the attribution service's user id and the Google
 * advertising id. The response adds nothing beyond what JanaApiResponse parses.
 */
package com.alrarel.browser.api.attribution;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.Map;

public class AppsFlyerInstallAttributionRequest extends SignedJanaApiRequest<AppsFlyerInstallAttributionRequest.AppsFlyerInstallAttributionResponse> {

    private static final String ENDPOINT = "v1/install_attribution";
    private static final String CONVERSION_DATA = "conversion_data";
    private static final String COUNTRY = "country";
    private static final String AF_UID = "af_uid";
    private static final String GOOGLE_AD_ID = "google_ad_id";

    /**
     * Each argument goes out under a fixed name: data as conversion_data, countryCode as country,
     * appsFlyerUid as af_uid and googleAdId as google_ad_id.
     */
    public AppsFlyerInstallAttributionRequest(Map<String, String> data, String countryCode, String appsFlyerUid, String googleAdId) {
        addArg(CONVERSION_DATA, data);
        addArg(COUNTRY, countryCode);
        addArg(AF_UID, appsFlyerUid);
        addArg(GOOGLE_AD_ID, googleAdId);
    }


    @Override
    protected String endpoint() {
        return ENDPOINT;
    }

    @Override
    public AppsFlyerInstallAttributionResponse parseResponse(okhttp3.Response response) {
        return new AppsFlyerInstallAttributionResponse(response);
    }

    public static class AppsFlyerInstallAttributionResponse extends JanaApiResponse {
        public AppsFlyerInstallAttributionResponse(okhttp3.Response response) {
            super(response);
        }
    }
}
