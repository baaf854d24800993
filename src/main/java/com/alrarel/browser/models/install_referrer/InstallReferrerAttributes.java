package com.alrarel.browser.models.install_referrer;

import com.ralvonix.ewallet.sdk.utility.Optional;

/**
 * These are the attributes that relates to a referral, that can
 * be used to analyze referral performance
 */
public class InstallReferrerAttributes {

    /**
     * Query parameter names of a referral and their attribute.
     */
    public enum QueryParameterNames {
        /**
         * Each constant carries the literal query parameter key.
         */
        REFERRAL_CODE("rcode"),
        REFERRAL_CODE_INSTANCE_ID("rcode_instance_id"),
        PROMO_CODE("promo_code"),
        REFERRED_USER_TRACKING_CODE("referred_user_tracking_code"),
        UTM_CAMPAIGN("utm_campaign"),
        UTM_CONTENT("utm_content"),
        UTM_MEDIUM("utm_medium"),
        UTM_SOURCE("utm_source"),
        UTM_TERM("utm_term");

        private final String parameterName;

        QueryParameterNames(String parameterName) {
            this.parameterName = parameterName;
        }

        public String getParameterName() {
            return parameterName;
        }
    }

    private String event;
    private String source;
    private String referralCode;
    private String referralCodeInstanceId;
    private String promoCode;
    private String referredUserTrackingCode;

    /**
     * Every attribute starts null, so each getter returns an empty Optional until it is set.
     */
    public InstallReferrerAttributes() {

    }

    /**
     * The first argument is referralCode, not event. The promo code is not taken here and stays
     * null.
     */
    public InstallReferrerAttributes(String referralCode, String event, String source, String referralCodeInstanceId, String referredUserTrackingCode) {
        this.event = event;
        this.source = source;
        this.referralCode = referralCode;
        this.referralCodeInstanceId = referralCodeInstanceId;
        this.referredUserTrackingCode = referredUserTrackingCode;
    }

    /**
     * Getters wrap fields in Optional, so an absent value shows up as empty rather than null.
     */
    public Optional<String> getReferralCode() {
        return Optional.ofNullable(referralCode);
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public Optional<String> getEvent() {
        return Optional.ofNullable(event);
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Optional<String> getSource() {
        return Optional.ofNullable(source);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Optional<String> getReferralCodeInstanceId() {
        return Optional.ofNullable(referralCodeInstanceId);
    }

    public void setReferralCodeInstanceId(String referralCodeInstanceId) {
        this.referralCodeInstanceId = referralCodeInstanceId;
    }

    public Optional<String> getReferredUserTrackingCode() {
        return Optional.ofNullable(this.referredUserTrackingCode);
    }

    public void setReferredUserTrackingCode(String referredUserTrackingCode) {
        this.referredUserTrackingCode = referredUserTrackingCode;
    }

    public Optional<String> getPromoCodeId() {
        return Optional.ofNullable(this.promoCode);
    }

    /**
     * Stores into the promoCode field that getPromoCodeId() reads back.
     */
    public void setPromoCodeId(String promoCodeId) {
        this.promoCode = promoCodeId;
    }

    /**
     * Will set the value of the referral attribute that
     * relates to the queryParameter name. If the attribute name
     * is not known, will not set the value.
     * @param queryParameterName One of {@link QueryParameterNames}
     * @param value value of the parameter
     * @return true if the value was set, false if the parameter has no settable attribute.
     */
    public boolean setPropertyValue(final QueryParameterNames queryParameterName, final String value) {
        // Only the four referral-code parameters map to fields. The UTM parameters reach the
        // default branch and return false, leaving this object unchanged.
        boolean isParameterNameValid = true;

        // queryParameterName must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (queryParameterName) {
            case REFERRAL_CODE:
                this.setReferralCode(value);
                break;
            case REFERRAL_CODE_INSTANCE_ID:
                this.setReferralCodeInstanceId(value);
                break;
            case PROMO_CODE:
                this.setPromoCodeId(value);
                break;
            case REFERRED_USER_TRACKING_CODE:
                this.setReferredUserTrackingCode(value);
                break;
            default:
                isParameterNameValid = false;
        }

        return isParameterNameValid;
    }
}
