/*
 * Holds one promo code as the server describes it: its identifier, its status, the points it
 * grants and whether it counts as a referral; only the identifier can change after construction.
 */
package com.alrarel.browser.models.promo_codes;

public class PromoCode {

    private int pointsReward;
    private PromoCodeStatus status;
    private String promoCodeID;
    private boolean isInferredByServerAsReferral;

    /**
     * The arguments come in a different order from the fields: identifier, status, reward, then
     * referral flag.
     */
    public PromoCode(String promoCodeID, PromoCodeStatus status, int pointsReward, boolean isInferredByServerAsReferral){
        this.promoCodeID = promoCodeID;
        this.status = status;
        this.pointsReward = pointsReward;
        this.isInferredByServerAsReferral = isInferredByServerAsReferral;
    }

    public int getPointsReward() {
        return pointsReward;
    }

    public PromoCodeStatus getStatus() {
        return status;
    }

    public String getPromoCodeID() {
        return promoCodeID;
    }

    public void setPromoCodeID(String promoCodeID) {
        this.promoCodeID = promoCodeID;
    }

    public boolean isInferredByServerAsReferral() {
        return isInferredByServerAsReferral;
    }

}
