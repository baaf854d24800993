/*
 * Sends the user's language and a map of reward names to on/off flags to the boosted-rewards sync
 * endpoint, under the current session token. The response reads each referral setting or count
 * straight from the response data each time a getter is called. Each getter falls back to a
 * default when its key is missing: "none" for the style and 0 for every number.
 */
package com.alrarel.browser.api.rewards;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.utilities.LocaleHelper;

import java.util.Map;

import okhttp3.Response;

public class SyncBoostedRewardsRequest extends AuthenticatedApiRequest<SyncBoostedRewardsRequest.SyncBoostedRewardsResponse> {

    private static final String LANGUAGE = "language";
    private static final String REWARDS = "rewards";

    private static final String REFERRAL_STYLE = "referral_style";
    private static final String REFERRAL_VALUE = "referral_value";


    private static final String REFERREE_VALUE = "referree_value";

    private static final String REFERREE_POINTS_NEEDED = "referree_points_needed";
    private static final String REFERREE_DAYS_NEEDED = "referree_days_needed";

    private static final String REFERRAL_REGISTERED_COUNT = "referral_registered_count";
    private static final String REFERRAL_COMPLETED_COUNT = "referral_completed_count";
    private static final String NONE = "none";

    @Override
    protected String endpoint() {
        return "v1/sync_boosted_rewards";
    }

    @Override
    protected SyncBoostedRewardsResponse parseResponse(Response response) {
        return new SyncBoostedRewardsResponse(response);
    }

    /**
     * The language comes from LocaleHelper at construction time, and the rewards map is passed to
     * addArg as given.
     */
    public SyncBoostedRewardsRequest(final Map<String, Boolean> rewards) {
        super(AuthHelper.getSessionToken());
        addArg(LANGUAGE, LocaleHelper.getLanguage());
        addArg(REWARDS, rewards);
    }

    /**
     * No fields are cached, so every getter call looks up its key in the response data again.
     */
    public static class SyncBoostedRewardsResponse extends JanaApiResponse {
        public SyncBoostedRewardsResponse(final Response response) {
            super(response);
        }

        /**
         * If referral_style is missing, the result is the string "none", not null.
         */
        public String getReferralStyleString() {
            return getResponseDataItem(String.class, REFERRAL_STYLE, NONE);
        }

        /**
         * Each int getter returns 0 when its key is missing. A caller therefore cannot tell an
         * absent value from a real zero.
         */
        public int getReferralValue() {
            return getResponseDataItem(Integer.class, REFERRAL_VALUE, 0);
        }

        public int getReferreeValue() {
            return getResponseDataItem(Integer.class, REFERREE_VALUE, 0);
        }

        public int getReferreePointsNeeded() {
            return getResponseDataItem(Integer.class, REFERREE_POINTS_NEEDED, 0);
        }

        public int getReferreeDaysNeeded() {
            return getResponseDataItem(Integer.class, REFERREE_DAYS_NEEDED, 0);
        }

        public int getReferralRegisteredCount() {
            return getResponseDataItem(Integer.class, REFERRAL_REGISTERED_COUNT, 0);
        }

        public int getReferralCompletedCount() {
            return getResponseDataItem(Integer.class, REFERRAL_COMPLETED_COUNT, 0);
        }
    }
}
