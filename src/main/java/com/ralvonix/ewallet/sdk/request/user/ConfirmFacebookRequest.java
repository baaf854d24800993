/*
 * Exchanges a Facebook access token for a session at user/confirm_fb, together with the device and
 * client details that addDeviceArgs adds. Its response extends SessionResponse, so it fails when a
 * session field is blank. It also reads the country and the fb_data map.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ConfirmFacebookRequest extends DeviceInfoRequest<ConfirmFacebookRequest.ConfirmFacebookResponse> {
    public ConfirmFacebookRequest(String accessToken, String country, String androidId, String advertisingId,
                                  String pcid, String serial, String language, Integer appVersion) {
        addDeviceArgs(country, androidId, advertisingId, pcid, serial, language, appVersion);
        addArg("access_token", accessToken);
    }

    @Override
    protected String endpoint() {
        return "user/confirm_fb";
    }

    public ConfirmFacebookResponse createResponse(Response r) {
        return new ConfirmFacebookResponse(r);
    }

    @Override public JanaApiResponse parseResponse(Response rawResponse) { return createResponse(rawResponse); };

    public static class ConfirmFacebookResponse extends SessionResponse {
        private String country;
        private Map<String, String> facebookData;

        public ConfirmFacebookResponse(Response r) {
            super(r);
        }

        @Override
        protected void parseExtra() {
            // Parses the session fields first so their success checks apply; the extra items read
            // here never mark the response as failed.
            super.parseExtra();
            country = getResponseDataItem(String.class, "country");
            facebookData = getResponseDataItem(HashMap.class, "fb_data");
        }

        public String getCountry() { return country; }
    }
}
