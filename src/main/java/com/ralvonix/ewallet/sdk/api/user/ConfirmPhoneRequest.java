/*
 * Confirms a phone login with the code the user received, sending it with the number and the
 * shared device and host-app arguments to "user/confirm". PhoneLoginResponse adds to the common
 * login fields a flag that tells whether the user still has to pick an operator.
 */
package com.ralvonix.ewallet.sdk.api.user;

import android.support.annotation.Keep;

import okhttp3.Response;

@Keep
public class ConfirmPhoneRequest extends CommonArgsRequest<ConfirmPhoneRequest.PhoneLoginResponse> {

    private static final String PHONE_NUMBER = "phone_number";
    private static final String CONFIRMATION_CODE = "confirmation_code";

    private static final String OPERATOR_SELECTION_REQUIRED = "operator_selection_required";

    public ConfirmPhoneRequest(String phoneNo, String countryCode, String confirmationCode, String androidId, String advertisingId, String pcid, String serialNumber, String hostApp, Integer hostAppVersion) {
        super();
        setCommonArgs(countryCode, androidId, advertisingId, pcid, serialNumber, hostApp, hostAppVersion);
        addArg(PHONE_NUMBER, phoneNo);
        addArg(CONFIRMATION_CODE, confirmationCode);
    }

    @Override
    protected String endpoint() {
        return "user/confirm";
    }

    @Override
    public PhoneLoginResponse parseResponse(Response response) {
        return new PhoneLoginResponse(response);
    }

    @Keep
    public static class PhoneLoginResponse extends ConfirmLoginResponse {
        private boolean mustSetOperator;

        public PhoneLoginResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();
            // Read after the base fields; this flag does not change whether the response counts as
            // successful.
            mustSetOperator = getResponseDataItem(Boolean.class, OPERATOR_SELECTION_REQUIRED, true);
        }

        public boolean mustSetOperator() {
            return mustSetOperator;
        }
    }
}
