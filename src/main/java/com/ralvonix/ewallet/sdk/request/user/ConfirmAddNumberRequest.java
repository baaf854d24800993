/*
 * Authenticated request to user/confirm_add_number carrying the session token, the phone number
 * and the confirmation code for it. Its response adds no parsing, so success is whatever the base
 * JanaApiResponse decides.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.AuthenticatedRequest;

import okhttp3.Response;

public class ConfirmAddNumberRequest extends AuthenticatedRequest {
    public ConfirmAddNumberRequest(String sessionToken, String phoneNumber, String confirmationCode) {
        addSessionToken(sessionToken);
        addArg("phone_number", phoneNumber);
        addArg("confirmation_code", confirmationCode);
    }

    @Override
    protected String endpoint() {
        return "user/confirm_add_number";
    }

    public ConfirmAddNumberResponse createResponse(Response r) {
        return new ConfirmAddNumberResponse(r);
    }

    @Override
    public JanaApiResponse parseResponse(Response rawResponse) {
        return createResponse(rawResponse);
    }

    ;

    /**
     * Gives callers a distinct response type; it reads no extra data items.
     */
    public static class ConfirmAddNumberResponse extends JanaApiResponse {
        public ConfirmAddNumberResponse(Response r) {
            super(r);
        }
    }
}
