package com.alrarel.browser.api.waitlist;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * Asks where the device's user now stands on their country's waitlist, and whether they may
 * register yet.
 */
public class WaitlistPositionRequest extends SignedJanaApiRequest<WaitlistPositionRequest.WaitlistPositionResponse> {
    private static final String COUNTRY = "country";
    private static final String POSITION_IN_LINE = "position_in_line";
    private static final String NUM_BEHIND = "num_behind";
    private static final String ELIGIBLE_TO_REGISTER = "eligible_to_register";

    public WaitlistPositionRequest(String country) {
        super();
        addArg(COUNTRY, country);
    }

    @Override
    protected String endpoint() {
        return "v1/waitlist/position";
    }

    @Override
    protected WaitlistPositionResponse parseResponse(Response response) {
        return new WaitlistPositionResponse(response);
    }

    /**
     * Counts are 0 and eligibility false when not sent.
     */
    public static class WaitlistPositionResponse extends JanaApiResponse {
        public WaitlistPositionResponse(Response response) {
            super(response);
        }

        public int getPositionInLine() {
            return getResponseDataItem(Integer.class, POSITION_IN_LINE, 0);
        }

        public int getNumBehind() {
            return getResponseDataItem(Integer.class, NUM_BEHIND, 0);
        }

        public boolean isEligibleToRegister() {
            return getResponseDataItem(Boolean.class, ELIGIBLE_TO_REGISTER, false);
        }
    }
}
