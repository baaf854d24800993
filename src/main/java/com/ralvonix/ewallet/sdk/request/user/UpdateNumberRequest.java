/*
 * Sends a PhoneNumber, converted by asMap, as the phone_number argument to user/update_number
 * under the session token. The response parses nothing extra, so its success is decided by the
 * base JanaApiResponse.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.AuthenticatedRequest;

import okhttp3.Response;

public class UpdateNumberRequest extends AuthenticatedRequest {
    public UpdateNumberRequest(String sessionToken, PhoneNumber phoneNumber) {
        addSessionToken(sessionToken);
        // Unlike the other requests, this phone_number argument is a map rather than a string;
        // phoneNumber must not be null.
        addArg("phone_number", phoneNumber.asMap());
    }

    @Override
    protected String endpoint() {
        return "user/update_number";
    }

    public UpdateNumberResponse createResponse(Response r) {
        return new UpdateNumberResponse(r);
    }

    @Override
    public JanaApiResponse parseResponse(Response rawResponse) {
        return createResponse(rawResponse);
    }

    ;

    public static class UpdateNumberResponse extends JanaApiResponse {
        public UpdateNumberResponse(Response r) {
            super(r);
        }
    }
}
