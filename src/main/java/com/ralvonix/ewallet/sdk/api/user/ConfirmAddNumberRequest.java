/*
 * Confirms a newly added phone number by sending it with the confirmation code under the session
 * token to "user/confirm_add_number". ConfirmAddNumberResponse adds nothing to the base response.
 */
package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;

import okhttp3.Response;

public class ConfirmAddNumberRequest extends SessionRequest {
    public ConfirmAddNumberRequest(String sessionToken, String phoneNumber, String confirmationCode) {
        setSessionToken(sessionToken);
        addArg("phone_number", phoneNumber);
        addArg("confirmation_code", confirmationCode);
    }

    @Override
    protected String endpoint() {
        return "user/confirm_add_number";
    }

    @Override
    public JanaApiResponse parseResponse(final Response response) {
        return createResponse(response);
    }

    public ConfirmAddNumberResponse createResponse(final Response response) {
        return new ConfirmAddNumberResponse(response);
    }

    /**
     * There is no parseExtra override, so success is whatever the base response decides.
     */
    public static class ConfirmAddNumberResponse extends JanaApiResponse {

        public ConfirmAddNumberResponse(final Response response) {
            super(response);
        }
    }
}
