/*
 * Fetches the phone numbers of the session's account from user/get_phone_numbers. The response
 * reads the phones list and converts each entry with PhoneNumber.fromMap, keeping only the results
 * that are not null. A missing list marks the response unsuccessful and leaves getPhoneNumbers
 * null, while an empty list gives an empty result.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.AuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetPhoneNumbersRequest extends AuthenticatedRequest {
    public GetPhoneNumbersRequest(String sessionToken) {
        addSessionToken(sessionToken);
    }

    @Override
    protected String endpoint() {
        return "user/get_phone_numbers";
    }

    public GetPhoneNumbersResponse createResponse(Response r) {
        return new GetPhoneNumbersResponse(r);
    }

    @Override public JanaApiResponse parseResponse(Response rawResponse) { return createResponse(rawResponse); };

    public static class GetPhoneNumbersResponse extends JanaApiResponse {
        List<PhoneNumber> phoneNumbers;

        public GetPhoneNumbersResponse(Response r) {
            super(r);
        }

        @Override
        protected void parseExtra() {
            // Runs the base parsing first, so any failure it finds stands.
            super.parseExtra();

            List phonesListObject = getResponseDataItem(List.class, "phones");

            if (phonesListObject == null) {
                setSuccessful(false);
            } else {
                // Entries that fail to parse are skipped.
                phoneNumbers = new ArrayList<>();

                // Each element must be a map of strings; the only entries dropped without error
                // are those for which fromMap returns null.
                for (Object rawOperatorMap : (List<?>) phonesListObject) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> operatorMap = (Map<String, String>) rawOperatorMap;
                    PhoneNumber phoneNumber = PhoneNumber.fromMap(operatorMap);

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
