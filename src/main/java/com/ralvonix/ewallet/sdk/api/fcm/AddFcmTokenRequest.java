/*
 * Registers a push messaging token for a signed-in session. The constructor sets the session
 * token, the host app and the "fcm_token" argument, and endpoint() names "fcm/add_token".
 * parseResponse delegates to createResponse, whose FcmTokenResponse adds no fields beyond the base
 * response.
 */
package com.ralvonix.ewallet.sdk.api.fcm;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;

import okhttp3.Response;

public class AddFcmTokenRequest extends SessionRequest {

    public AddFcmTokenRequest(final String sessionToken, final String hostApp, final String fcmToken) {
        setSessionToken(sessionToken);
        setHostApp(hostApp);
        addArg("fcm_token", fcmToken);
    }

    @Override
    protected String endpoint() {
        return "fcm/add_token";
    }

    @Override
    public JanaApiResponse parseResponse(final Response response) {
        return createResponse(response);
    }

    /**
     * Public so callers can get the typed response directly; parseResponse returns the same object
     * through the base type.
     */
    public FcmTokenResponse createResponse(final Response response) {
        return new FcmTokenResponse(response);
    }

    public static class FcmTokenResponse extends JanaApiResponse {
        public FcmTokenResponse(final Response response) {
            super(response);
        }
    }
}
