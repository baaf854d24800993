/*
 * Sends the device's cloud messaging token to the server under the current session token. The
 * reply is wrapped in an empty anonymous JanaApiResponse, since no response fields are read.
 */
package com.alrarel.browser.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

import org.chromium.base.Log;

public class SetGcmTokenRequest extends AuthenticatedApiRequest {
    private static final String TAG = SetGcmTokenRequest.class.getSimpleName();

    private static final String GCM_TOKEN = "gcm_token";

    public SetGcmTokenRequest(final String gcmToken) {
        super(AuthHelper.getSessionToken());
        addArg(GCM_TOKEN, gcmToken);
    }

    @Override
    protected String endpoint() {
        return "v1/set_google_cloud_messaging_token";
    }

    /**
     * Any exception thrown while wrapping the response is logged and turned into a null return, so
     * callers must handle null.
     */
    @Override
    public JanaApiResponse parseResponse(Response response) {
        try {
            return new JanaApiResponse(response) {
            };
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
