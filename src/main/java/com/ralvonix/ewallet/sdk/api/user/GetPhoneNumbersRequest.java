/*
 * Fetches the phone numbers linked to the session. GetPhoneNumbersResponse reads the "phones" list
 * from the response data and converts each entry with PhoneNumber.fromMap. Only entries that
 * convert are kept.
 */
package com.ralvonix.ewallet.sdk.api.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.api.SessionRequest;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetPhoneNumbersRequest extends SessionRequest {

    public GetPhoneNumbersRequest(String sessionToken) {
        setSessionToken(sessionToken);
    }

    @Override
    protected String endpoint() {
        return "user/get_phone_numbers";
    }

    @Override
    public JanaApiResponse parseResponse(final Response response) {
        return createResponse(response);
    }

    public GetPhoneNumbersResponse createResponse(final Response response) {
        return new GetPhoneNumbersResponse(response);
    }


    public static class GetPhoneNumbersResponse extends JanaApiResponse {
        /**
         * Package-private, and null until parseExtra finds a "phones" list.
         */
        List<PhoneNumber> phoneNumbers;

        public GetPhoneNumbersResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();

            List<Map> phones = getResponseDataItem(List.class, "phones");

            // A missing list fails the response and leaves phoneNumbers null; an empty list
            // succeeds with an empty result.
            if (phones == null) {
                setSuccessful(false);
            } else {
                phoneNumbers = new ArrayList<>();

                for (Map item : phones) {
                    PhoneNumber phoneNumber = PhoneNumber.fromMap(item);
                    // Entries that do not convert are dropped silently. For example, three entries
                    // with one rejected by fromMap give a list of two, and the response stays
                    // successful.
                    if (phoneNumber != null) {
                        phoneNumbers.add(phoneNumber);
                    }
                }
            }
        }

        public List<PhoneNumber> getPhoneNumbers() {
            return phoneNumbers;
        }
    }
}
