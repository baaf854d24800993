/*
 * Confirms a phone number with the code sent to it by posting both, with device and client
 * details, to user/confirm to obtain a session. The response keeps the session checks of
 * SessionResponse and adds the operator_selection_required flag.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;

import okhttp3.Response;

public class ConfirmPhoneRequest extends DeviceInfoRequest<ConfirmPhoneRequest.ConfirmPhoneResponse> {
    public ConfirmPhoneRequest(String phoneNumber, String country, String confirmationCode, String androidId,
                               String advertisingId, String pcid, String serial, String language, Integer appVersion) {
        addDeviceArgs(country, androidId, advertisingId, pcid, serial, language, appVersion);
        addArg("phone_number", phoneNumber);
        addArg("confirmation_code", confirmationCode);
    }

    @Override
    protected String endpoint() {
        return "user/confirm";
    }

    public ConfirmPhoneResponse createResponse(Response r) {
        return new ConfirmPhoneResponse(r);
    }

    @Override public JanaApiResponse parseResponse(Response rawResponse) { return createResponse(rawResponse); };

    /**
     * Bound as the type parameter of DeviceInfoRequest, which requires it to extend
     * SessionResponse.
     */
    public static class ConfirmPhoneResponse extends SessionResponse {
        private boolean operatorSelectionRequired;

        public ConfirmPhoneResponse(Response r) {
            super(r);
        }

        @Override
        protected void parseExtra() {
            // Keeps the session token, user id and currency checks before the extra flag is read.
            super.parseExtra();

            // Defaults to true when the value is missing.
            operatorSelectionRequired = getResponseDataItem(Boolean.class, "operator_selection_required", true);
        }

        public boolean isOperatorSelectionRequired() {
            return operatorSelectionRequired;
        }
    }
}
