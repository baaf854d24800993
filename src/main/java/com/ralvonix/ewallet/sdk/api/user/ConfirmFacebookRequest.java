/*
 * Logs in or registers through a Facebook access token. The constructor fills the shared device
 * and host-app arguments through setCommonArgs and adds the token. parseResponse builds a
 * FacebookLoginResponse, which runs the common session, user and currency checks of
 * ConfirmLoginResponse and then reads the user's country and a map of Facebook data.
 */
package com.ralvonix.ewallet.sdk.api.user;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

@Keep
public class ConfirmFacebookRequest extends CommonArgsRequest<ConfirmFacebookRequest.FacebookLoginResponse> {

    private final static String ACCESS_TOKEN = "access_token";
    private final static String FACEBOOK_DATA = "fb_data";
    /**
     * Same key as the request's country argument, but here it is read back from the response data.
     */
    private final static String USER_COUNTRY = "country";

    public ConfirmFacebookRequest(String accessToken, String countryCode, String androidId, String advertisingId, String pcid, String serialNumber, String hostApp, Integer hostAppVersion) {
        super();
        setCommonArgs(countryCode, androidId, advertisingId, pcid, serialNumber, hostApp, hostAppVersion);
        addArg(ACCESS_TOKEN, accessToken);
    }

    @Override
    protected String endpoint() {
        return "user/confirm_fb";
    }

    /**
     * Returns the typed response directly, matching the type parameter given to CommonArgsRequest.
     */
    @Override
    public FacebookLoginResponse parseResponse(Response response) {
        return new FacebookLoginResponse(response);
    }

    @Keep
    public static class FacebookLoginResponse extends ConfirmLoginResponse {
        private Map<String, String> facebookData;
        private String userCountry;

        public FacebookLoginResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Runs first so that the required-field checks decide success; the two extra fields
            // read below do not affect it.
            super.parseExtra();
            userCountry = getResponseDataItem(String.class, USER_COUNTRY);
            facebookData = getResponseDataItem(HashMap.class, FACEBOOK_DATA);

        }

        public String getUserCountry() {
            return userCountry;
        }

        public Map<String, String> getFacebookData() {
            return facebookData;
        }
    }
}
