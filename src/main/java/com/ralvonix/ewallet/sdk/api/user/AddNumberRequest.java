/*
 * Adds a phone number to the signed-in user's account, sending the number and a language with the
 * session token. AddNumberResponse counts the call as failed unless the reply carries a
 * "phone_number" string.
 */
package com.ralvonix.ewallet.sdk.api.user;

import android.support.annotation.Keep;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.api.WalletApiResponse;

import okhttp3.Response;

public class AddNumberRequest extends SessionRequest {
    /**
     * Kept so that code shrinking does not strip or rename this constructor.
     */
    @Keep
    public AddNumberRequest(String sessionToken, String phoneNumber, String language) {
        setSessionToken(sessionToken);
        addArg("phone_number", phoneNumber);
        addArg("language", language);
    }

    @Override
    protected String endpoint() {
        return "user/add_number";
    }

    @Override
    public JanaApiResponse parseResponse(final Response response) {
        return createResponse(response);
    }

    public AddNumberResponse createResponse(final Response response) {
        return new AddNumberResponse(response);
    }

    /**
     * Kept for the same reason, so the nested response type survives shrinking.
     */
    @Keep
    public static class AddNumberResponse extends WalletApiResponse {
        private String phoneNumber;

        public AddNumberResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Only null fails this check; an empty string still counts as success, unlike the
            // blank checks in ConfirmLoginResponse.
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
