/*
 * Saves the user's chosen content interests through a signed call to v1/content/save_interests.
 * The constructor sends the set as the "interests" argument.
 */
package com.alrarel.browser.api.content;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.Set;

import okhttp3.Response;

public class RecordUserInterestsRequest extends SignedJanaApiRequest {

    public static final String TAG = RecordUserInterestsRequest.class.getSimpleName();

    private static final String INTERESTS = "interests";

    @Override
    protected String endpoint() {
        return "v1/content/save_interests";
    }

    public RecordUserInterestsRequest(Set<String> interests) {
        this.addArg(INTERESTS, interests);
    }

    @Override
    public JanaApiResponse parseResponse(Response httpResponse) {
        // The reply is wrapped in a bare anonymous JanaApiResponse that adds no parsing of its
        // own, so callers get only what the base class provides.
        return new JanaApiResponse(httpResponse) {};
    }
}
