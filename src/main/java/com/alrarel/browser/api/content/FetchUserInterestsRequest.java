/*
 * Reads the user's saved content interests from v1/content/get_interests. parseExtra copies the
 * "user_interests" list from the response data into a set, which getUserInterests returns.
 */
package com.alrarel.browser.api.content;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

public class FetchUserInterestsRequest extends SignedJanaApiRequest<FetchUserInterestsRequest.FetchUserInterestsResponse> {
    private static final String USER_INTERESTS = "user_interests";

    @Override
    protected String endpoint() {
        return "v1/content/get_interests";
    }

    @Override
    public FetchUserInterestsResponse parseResponse(Response httpResponse) {
        return new FetchUserInterestsResponse(httpResponse);
    }

    public static class FetchUserInterestsResponse extends JanaApiResponse {

        private Set<String> interests;

        public FetchUserInterestsResponse(Response httpResponse) {
            super(httpResponse);
        }

        @Override
        protected void parseExtra() {
            // Starts from an empty set, so a missing or null list gives an empty result rather
            // than null.
            interests = new HashSet<>();

            List<String> serverInterests = getResponseDataItem(List.class, USER_INTERESTS);
            if (serverInterests != null) {
                // Copying into a HashSet drops duplicate names and does not keep the server's
                // order.
                interests.addAll(serverInterests);
            }
        }

        public Set<String> getUserInterests() {
            return interests;
        }
    }
}
