/*
 * Registers a browser user, sending the country, ewallet ID, promo code and install-referrer
 * attributes as arguments of a signed request, since there is no session yet. The response parses
 * experiment data first, then requires a non-empty session token, a user_id and a points_info map
 * that PointsInfo can build from. If any of these is missing, the response is marked unsuccessful
 * and parsing stops at that point. The other referral and promo fields are read along the way, and
 * the getters expose the results.
 */
package com.alrarel.browser.api.registration;

import android.text.TextUtils;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.alrarel.browser.api.points.PointsResponse;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;
import com.alrarel.browser.models.points.PointsInfo;
import com.alrarel.browser.models.promo_codes.PromoCodeStatus;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class RegisterBrowserUserRequest extends SignedJanaApiRequest<RegisterBrowserUserRequest.RegisterBrowserUserResponse> {
    private static final String SESSION_TOKEN = "session_token";
    /**
     * The referral code is read from the short response key "rcode".
     */
    private static final String REFERRAL_CODE = "rcode";
    private static final String REFERRAL_LINKS_REFRESH_THRESHOLD = "referral_links_refresh_threshold";
    private static final String REFERRAL_LINKS = "referral_links";
    private static final String CREATED_ON = "created_on";
    private static final String PROMO_CODE_STATUS = "promo_code_status";
    private static final String BROWSER_USER_ID = "user_id";
    private static final String REDESIGN_NATIVE = "redesign_native";

    @Override
    protected String endpoint() {
        return "v2/register";
    }

    @Override
    public RegisterBrowserUserResponse parseResponse(Response response) {
        return new RegisterBrowserUserResponse(response);
    }

    public RegisterBrowserUserRequest(String countryCode, String ewalletId, InstallReferrerAttributes installReferrerAttributes, String promoCodeID) {
        super();

        // Each absent referrer attribute is turned into null before being passed to addArg.
        String referrerCode = installReferrerAttributes.getReferralCode().orElse(null);
        String event = installReferrerAttributes.getEvent().orElse(null);
        String source = installReferrerAttributes.getSource().orElse(null);
        String referrerCodeInstanceId = installReferrerAttributes.getReferralCodeInstanceId().orElse(null);

        addArg("country", countryCode);
        addArg("ewallet_id", ewalletId);
        addArg("referrer_code", referrerCode);
        addArg("event", event);
        addArg("source", source);
        addArg("referrer_code_instance_id", referrerCodeInstanceId);
        addArg("promo_code_id", promoCodeID);
    }

    /**
     * This only adds an argument, so it must be called before the request is sent to have any
     * effect.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.addArg("phone_number", phoneNumber);
    }

    public static class RegisterBrowserUserResponse extends JanaApiResponse implements PointsResponse {
        private String sessionToken;
        private String referralCode;
        private List<String> referralLinks;
        private int referralLinksRefreshThreshold;
        private String createdOn;
        private PromoCodeStatus promoCodeStatus;
        private String browserId;
        private ExperimentData experimentData;
        private PointsInfo pointsInfo;

        public RegisterBrowserUserResponse(Response response) {
            super(response);
        }

        /**
         * The checks run in order: session token, then user_id, then points_info. A failure at one
         * step leaves every later field at null, or at 0 for the threshold, but the fields read
         * before it stay set.
         */
        protected void parseExtra() {
            // Experiment data is parsed before any success check, so it is filled in even when
            // registration is later marked unsuccessful.
            this.parseExperimentData();
            this.sessionToken = getResponseDataItem(String.class, SESSION_TOKEN);
            // Both a missing token and an empty token mark the response unsuccessful, and no other
            // field is then read.
            if (TextUtils.isEmpty(this.sessionToken)) {
                this.setSuccessful(false);
            } else {
                this.referralCode = getResponseDataItem(String.class, REFERRAL_CODE);
                this.referralLinks = getResponseDataItem(List.class, REFERRAL_LINKS);
                Integer refreshThreshold = getResponseDataItem(Integer.class, REFERRAL_LINKS_REFRESH_THRESHOLD);
                // A missing threshold leaves the int at 0 rather than failing the registration.
                if (refreshThreshold != null) {
                    this.referralLinksRefreshThreshold = refreshThreshold;
                }
                this.createdOn = getResponseDataItem(String.class, CREATED_ON);
                // A missing status string is passed to PromoCodeStatus.fromStatus as null.
                this.promoCodeStatus = PromoCodeStatus.fromStatus(getResponseDataItem(String.class, PROMO_CODE_STATUS));
                this.browserId = getResponseDataItem(String.class, BROWSER_USER_ID);
                // Without a user ID, points info is not read and the response is marked
                // unsuccessful.
                if (this.browserId == null) {
                    this.setSuccessful(false);
                } else {
                    // Both a missing points_info map and one that PointsInfo.fromMap cannot turn
                    // into an object (a null result) mark the response unsuccessful.
                    this.pointsInfo = PointsInfo.fromMap((Map) getResponseDataItem(Map.class, "points_info"));
                    if (this.pointsInfo == null) {
                        this.setSuccessful(false);
                    }
                }
            }
        }

        public void parseExperimentData() {
            this.experimentData = new ExperimentData((Map)this.getResponseDataItem(Map.class, "experiment_data"), (Map)this.getResponseDataItem(Map.class, "experiment_metadata"));
        }

        public String getSessionToken() {
            return this.sessionToken;
        }

        public ExperimentData getExperimentData() {
            return this.experimentData;
        }

        public String getReferralCode() {
            return this.referralCode;
        }

        public int getReferralLinksRefreshThreshold() {
            return this.referralLinksRefreshThreshold;
        }

        public List<String> getReferralLinks() {
            return this.referralLinks;
        }

        public String getCreatedOn() {
            return this.createdOn;
        }

        public PromoCodeStatus getPromoCodeStatus() {
            return this.promoCodeStatus;
        }

        public PointsInfo getPointsInfo() {
            return this.pointsInfo;
        }

        public String getBrowserId() {
            return this.browserId;
        }
    }
}
