/*
 * Reports to the device-state endpoint whether the device is rooted, authenticated with the
 * current session token. It reads back whether a further attestation check is requested, together
 * with a nonce.
 */
package com.alrarel.browser.api.fraud;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

public class SendFraudIndicatorsRequest extends AuthenticatedApiRequest<SendFraudIndicatorsRequest.SendFraudIndicatorsResponse> {

    final static private String ENDPOINT = "v1/device_state/indicators";
    final static private String IS_ROOTED = "is_rooted";
    final static private String GET_SAFETY_CHECK = "get_safety_check";
    final static private String NONCE = "nonce";

    /**
     * The flag travels as the is_rooted argument, next to the session token handed to the parent.
     */
    public SendFraudIndicatorsRequest(boolean isRooted) {
        super(AuthHelper.getSessionToken());
        addArg(IS_ROOTED, isRooted);
    }

    @Override
    protected String endpoint() {
        return ENDPOINT;
    }

    @Override
    public SendFraudIndicatorsResponse parseResponse(Response rawResponse) {
        return new SendFraudIndicatorsResponse(rawResponse);
    }

    public static class SendFraudIndicatorsResponse extends JanaApiResponse {
        private boolean getSafetyCheck;
        private String nonce;

        public SendFraudIndicatorsResponse(Response rawResponse) {
            super(rawResponse);
        }

        @Override
        protected void parseExtra() {
            // A missing get_safety_check flag reads as false, so by default no check is requested;
            // nonce is read without a default.
            getSafetyCheck = getResponseDataItem(Boolean.class, GET_SAFETY_CHECK, false);
            nonce = getResponseDataItem(String.class, NONCE);
        }

        public boolean isGetSafetyCheck() {
            return getSafetyCheck;
        }

        public String getNonce() {
            return nonce;
        }
    }
}
