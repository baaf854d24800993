/*
 * Authenticated request to user/add_number that sends the session token, the phone number and the
 * language. Its response reads phone_number from the response data and marks itself unsuccessful
 * when that item is missing. parseResponse returns that typed response.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.AuthenticatedRequest;

import okhttp3.Response;

public class AddNumberRequest extends AuthenticatedRequest {
    public AddNumberRequest(String sessionToken, String phoneNumber, String language) {
        addSessionToken(sessionToken);
        addArg("phone_number", phoneNumber);
        addArg("language", language);
    }

    @Override
    protected String endpoint() {
        return "user/add_number";
    }

    public AddNumberResponse createResponse(Response r) {
        return new AddNumberResponse(r);
    }

    @Override public JanaApiResponse parseResponse(Response rawResponse) { return createResponse(rawResponse); };

    public static class AddNumberResponse extends JanaApiResponse {
        private String phoneNumber;

        public AddNumberResponse(Response r) {
            super(r);
        }

        @Override
        protected void parseExtra() {
            phoneNumber = getResponseDataItem(String.class, "phone_number");

            // A reply without the number counts as a failure even if the server reported success.
            if (phoneNumber == null) {
                setSuccessful(false);
            }
        }

        public String getPhoneNumber() { return phoneNumber; }
    }
}
