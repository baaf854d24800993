/*
 * Sets the operator, and optionally the circle, for one of the session's phone numbers, and flags
 * whether this happens during registration. SetOperatorResponse requires "phone_details" in the
 * reply and turns it into a PhoneNumber. It marks the response unsuccessful when either is
 * missing.
 */
package com.ralvonix.ewallet.sdk.api.operator;

import android.support.annotation.Keep;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import java.util.Map;

import okhttp3.Response;

public class SetOperatorRequest extends SessionRequest {
    public SetOperatorRequest(String sessionToken, String phoneNumber, String operatorId, String circleId, boolean isRegistration) {
        super();
        setSessionToken(sessionToken);
        addArg("phone_number", phoneNumber);
        addArg("operator", operatorId);
        addArg("in_reg_flow", isRegistration);
        // The circle argument is left out entirely when no circle is given, rather than sent as
        // null.
        if (circleId != null)
            addArg("circle", circleId);
    }

    @Override
    protected String endpoint() {
        return "operator/set";
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        return createResponse(response);
    }

    public SetOperatorResponse createResponse(Response response) {
        return new SetOperatorResponse(response);
    }

    @Keep
    public static class SetOperatorResponse extends JanaApiResponse {
        private PhoneNumber phoneNumber;

        public SetOperatorResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Base parsing runs first; the checks below can only lower the success flag, never
            // raise it.
            super.parseExtra();

            Map phoneDetails = getResponseDataItem(Map.class, "phone_details");
            if (phoneDetails == null)
                setSuccessful(false);

            phoneNumber = PhoneNumber.fromMap(phoneDetails);
            // Covers details that are present but that PhoneNumber.fromMap does not turn into a
            // PhoneNumber.
            if (phoneNumber == null)
                setSuccessful(false);
        }

        public PhoneNumber getPhoneNumber() {
            return phoneNumber;
        }
    }
}
