/*
 * Sends an attestation result, given as a JWS string, to the device-state endpoint under the jws
 * argument, authenticated with the current session token.
 */
package com.alrarel.browser.api.fraud;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

public class SendSafetyNetResultRequest extends AuthenticatedApiRequest<SendSafetyNetResultRequest.SendSafetyNetResultResponse> {

    final static private String ENDPOINT = "v1/device_state/safety_net_attestation";
    final static private String JWS_RESULT = "jws";

    /**
     * The JWS string is passed on as given, with no checking here.
     */
    public SendSafetyNetResultRequest(String jws) {
        super(AuthHelper.getSessionToken());
        addArg(JWS_RESULT, jws);
    }

    @Override
    protected String endpoint() {
        return ENDPOINT;
    }

    @Override
    public SendSafetyNetResultResponse parseResponse(Response rawResponse) {
        return new SendSafetyNetResultResponse(rawResponse);
    }

    /**
     * Adds no fields of its own; callers read the outcome through what JanaApiResponse parses.
     */
    public static class SendSafetyNetResultResponse extends JanaApiResponse {

        public SendSafetyNetResultResponse(Response rawResponse) {
            super(rawResponse);
        }
    };
}
