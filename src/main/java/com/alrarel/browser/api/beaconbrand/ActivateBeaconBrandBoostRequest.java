/*
 * Sends a signed call to the v1/activate_beacon_brand_boost endpoint and turns the HTTP reply into
 * a response object holding two time values. parseResponse wraps the raw OkHttp Response, and the
 * nested response class fills its fields in its parseExtra hook.
 */
package com.alrarel.browser.api.beaconbrand;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class ActivateBeaconBrandBoostRequest extends SignedJanaApiRequest<ActivateBeaconBrandBoostRequest.ActivateBeaconBrandBoostResponse> {

    @Override
    protected String endpoint() {
        return "v1/activate_beacon_brand_boost";
    }

    @Override
    public ActivateBeaconBrandBoostResponse parseResponse(Response httpResponse) {
        return new ActivateBeaconBrandBoostResponse(httpResponse);
    }

    public static class ActivateBeaconBrandBoostResponse extends JanaApiResponse {

        public static final String EXPIRATION_TIME_KEY = "expiration_time";
        public static final String BRAND_VIDEO_WATCHED_AT_KEY = "watched_at";
        private long expirationTime;
        private long videoLastWatched;

        public ActivateBeaconBrandBoostResponse(Response httpResponse) {
            super(httpResponse);
        }

        @Override
        protected void parseExtra() {
            // Both fields keep their default of 0 when the reply is not successful, because only a
            // successful reply is read.
            if (isSuccessful()) {
                // Read as Integer with 0 as the fallback, then widened to long for storage.
                expirationTime = getResponseDataItem(Integer.class, EXPIRATION_TIME_KEY, 0);
                videoLastWatched = getResponseDataItem(Integer.class, BRAND_VIDEO_WATCHED_AT_KEY, 0);
            }
        }

        public long getExpirationTime() {
            return expirationTime;
        }

        public long getTimeVideoLastWatched() {
            return videoLastWatched;
        }
    }
}
