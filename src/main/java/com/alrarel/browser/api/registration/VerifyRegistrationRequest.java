/*
 * Asks the server whether the current session's registration is still valid for a given ewallet
 * ID. The response exposes a single boolean flag.
 */
package com.alrarel.browser.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

public class VerifyRegistrationRequest extends AuthenticatedApiRequest {

    @Override
    protected String endpoint() {
        return "v2/verify_registration";
    }

    private static final String EWALLET_ID = "ewallet_id";
    private static final String REGISTRATION_VALID = "registration_valid";

    /**
     * The session token is taken from AuthHelper when the request is built, and the ewallet ID is
     * sent as ewallet_id.
     */
    public VerifyRegistrationRequest(final String ewalletId) {
        super(AuthHelper.getSessionToken());
        addArg(EWALLET_ID, ewalletId);
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return new VerifyRegistrationResponse(response);
    }

    public static class VerifyRegistrationResponse extends JanaApiResponse {

        private boolean registrationValid;

        public VerifyRegistrationResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The third argument is the fallback value, so a missing registration_valid key counts
            // as valid (true).
            registrationValid = getResponseDataItem(Boolean.class, REGISTRATION_VALID, true);
        }

        public boolean isRegistrationValid() {
            return registrationValid;
        }
    }
}
