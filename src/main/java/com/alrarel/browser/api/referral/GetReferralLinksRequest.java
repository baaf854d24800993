/*
 * Fetches referral links for the signed-in user, sending the requested pool size along with the
 * current session token. The response keeps the returned link list and threshold, but only when
 * the call succeeded. Its getters wrap both values in Optional, so a failed call or a missing key
 * shows up as empty rather than null.
 */
package com.alrarel.browser.api.referral;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;

import okhttp3.Response;

public class GetReferralLinksRequest extends AuthenticatedApiRequest<GetReferralLinksRequest.GetReferralLinksResponse> {

    private static final String ENDPOINT = "v1/get_referral_links";

    private static final String POOL_SIZE = "pool_size";
    private static final String THRESHOLD = "threshold";
    private static final String REFERRAL_LINKS = "referral_links";

    /**
     * The session token is read once, when the request is built, so a token that changes later is
     * not picked up.
     */
    public GetReferralLinksRequest(final int poolSize) {
        super(AuthHelper.getSessionToken());
        addArg(POOL_SIZE, poolSize);
    }

    @Override
    protected String endpoint() {
        return ENDPOINT;
    }

    @Override
    protected GetReferralLinksResponse parseResponse(final Response response) {
        return new GetReferralLinksResponse(response);
    }

    public static class GetReferralLinksResponse extends JanaApiResponse {

        private List<String> referralLinks;
        private Integer threshold;

        GetReferralLinksResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // On failure both fields stay null, so both getters return empty Optionals.
            if (isSuccessful()) {
                // The list comes back as a raw List and is assumed to hold strings, so there is no
                // check on its element type.
                referralLinks = getResponseDataItem(List.class, REFERRAL_LINKS);
                threshold = getResponseDataItem(Integer.class, THRESHOLD);
            }
        }

        public Optional<List<String>> getReferralLinks() {
            return Optional.ofNullable(referralLinks);
        }

        public Optional<Integer> getThreshold() {
            return Optional.ofNullable(threshold);
        }
    }

}
