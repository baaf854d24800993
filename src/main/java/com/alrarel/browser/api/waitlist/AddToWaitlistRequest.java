package com.alrarel.browser.api.waitlist;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * Puts the device's user on the registration waitlist of their country, before registration. The
 * e-mail is optional (null or blank when not given).
 */
public class AddToWaitlistRequest extends SignedJanaApiRequest<AddToWaitlistRequest.AddToWaitlistResponse> {
    private static final String COUNTRY = "country";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String EMAIL = "email";
    private static final String POSITION_IN_LINE = "position_in_line";
    private static final String NUM_BEHIND = "num_behind";

    public AddToWaitlistRequest(String country, String phoneNumber, String email) {
        super();
        addArg(COUNTRY, country);
        addArg(PHONE_NUMBER, phoneNumber);
        addArg(EMAIL, email);
    }

    @Override
    protected String endpoint() {
        return "v1/waitlist/add";
    }

    @Override
    protected AddToWaitlistResponse parseResponse(Response response) {
        return new AddToWaitlistResponse(response);
    }

    /**
     * The number of people ahead of the user and behind them; 0 when not sent.
     */
    public static class AddToWaitlistResponse extends JanaApiResponse {
        public AddToWaitlistResponse(Response response) {
            super(response);
        }

        public int getPositionInLine() {
            return getResponseDataItem(Integer.class, POSITION_IN_LINE, 0);
        }

        public int getNumBehind() {
            return getResponseDataItem(Integer.class, NUM_BEHIND, 0);
        }
    }
}
