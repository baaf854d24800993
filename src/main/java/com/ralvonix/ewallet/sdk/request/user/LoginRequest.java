/*
 * Starts a phone login by posting the number, country and language to user/login without a session
 * token. The response reads back phone_number and marks itself unsuccessful when that item is
 * missing.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.BaseRequest;

import okhttp3.Response;

/**
 * Raw BaseRequest, so parseResponse is typed as JanaApiResponse; createResponse gives the
 * LoginResponse type directly.
 */
public class LoginRequest extends BaseRequest {
    public LoginRequest(String phoneNumber, String country, String language) {
        addArg("phone_number", phoneNumber);
        addArg("country", country);
        addArg("language", language);
    }

    @Override
    protected String endpoint() {
        return "user/login";
    }

    public LoginResponse createResponse(Response r) {
        return new LoginResponse(r);
    }

    @Override
    public JanaApiResponse parseResponse(Response rawResponse) {
        return createResponse(rawResponse);
    }

    ;

    public static class LoginResponse extends JanaApiResponse {
        private String phoneNumber;

        public LoginResponse(Response r) {
            super(r);
        }

        @Override
        protected void parseExtra() {
            phoneNumber = getResponseDataItem(String.class, "phone_number");

            if (phoneNumber == null) {
                setSuccessful(false);
            }
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
