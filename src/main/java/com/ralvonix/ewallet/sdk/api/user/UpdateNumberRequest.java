/*
 * Updates a stored phone number for the session by sending the whole PhoneNumber, converted by
 * asMap, as the "phone_number" argument to "user/update_number". UpdateNumberResponse adds nothing
 * to the base response.
 */
package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import okhttp3.Response;

public class UpdateNumberRequest extends SessionRequest {
    public UpdateNumberRequest(String sessionToken, PhoneNumber phoneNumberObj) {
        setSessionToken(sessionToken);
        // Sent as a map rather than a plain string, unlike the other requests that use this key;
        // phoneNumberObj must not be null.
        addArg("phone_number", phoneNumberObj.asMap());
    }

    @Override
    protected String endpoint() {
        return "user/update_number";
    }

    @Override
    public JanaApiResponse parseResponse(final Response response) {
        return createResponse(response);
    }

    public UpdateNumberResponse createResponse(final Response response) {
        return new UpdateNumberResponse(response);
    }

    public static class UpdateNumberResponse extends JanaApiResponse {
        public UpdateNumberResponse(final Response response) {
            super(response);
        }
    }
}
