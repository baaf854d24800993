/*
 * Asks the server for a promo code's status before the user has an account, so the request is
 * signed rather than tied to a session token. The constructor lower-cases the code and sends it as
 * promo_code_id. The nested response turns the status, reward and consumable type into a
 * PromoCode. It then stamps the same lower-cased ID onto that PromoCode when the call succeeded.
 */
package com.alrarel.browser.api.promo_codes;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.alrarel.browser.models.promo_codes.PromoCode;
import com.alrarel.browser.models.promo_codes.PromoCodeStatus;

import java.util.Locale;

import okhttp3.Response;

/*
This requests the promo code status from prior to the user signing up.
*/
public class GetPromoCodeStatusPreRegRequest extends SignedJanaApiRequest<GetPromoCodeStatusPreRegRequest.GetPromoCodeStatusPreRegResponse> {

    private static final String PROMO_CODE_ID = "promo_code_id";
    private String promoCodeID;

    @Override
    protected String endpoint() {
        return "v1/get_promo_code_status_pre_reg";
    }

    @Override
    public GetPromoCodeStatusPreRegResponse parseResponse(Response response) {
        return new GetPromoCodeStatusPreRegResponse(response, promoCodeID);
    }

    /**
     * Lower-casing with Locale.ENGLISH gives the same result on any device locale, so "ABC12" is
     * sent as "abc12". A null ID skips lower-casing and is passed to addArg as null.
     */
    public GetPromoCodeStatusPreRegRequest(String promoCodeID) {
        super();
        if (promoCodeID != null){
        promoCodeID = promoCodeID.toLowerCase(Locale.ENGLISH);
        }
        this.promoCodeID = promoCodeID;
        addArg(PROMO_CODE_ID, promoCodeID);
    }

    public static class GetPromoCodeStatusPreRegResponse extends JanaApiResponse {
        public static final String PROMO_CODE_STATUS = "promo_code_status";
        public static final String REWARD = "reward";
        public static final String CONSUMABLE_TYPE = "consumable_type";

        private PromoCode promoCode;

        private String promoCodeID;

        /**
         * The ID is stored and copied onto the parsed PromoCode only when the response is
         * successful. On failure, promoCodeID stays null and the PromoCode keeps whatever
         * parseExtra gave it.
         */
        public GetPromoCodeStatusPreRegResponse(Response response, String promoCodeID) {
            super(response);
            if (isSuccessful()) {
                this.promoCodeID = promoCodeID;
                promoCode.setPromoCodeID(promoCodeID);
            }
        }

        @Override
        protected void parseExtra() {
            PromoCodeStatus promoCodeStatus = PromoCodeStatus.fromStatus(getResponseDataItem(String.class, PROMO_CODE_STATUS));
            Number rewardNumber = getResponseDataItem(Number.class, REWARD);
            String consumableType = getResponseDataItem(String.class, CONSUMABLE_TYPE);
            // A type of exactly "promo_code" or a missing type is not a referral, and any other
            // type counts only if it starts with "referral". For example, "referral_bonus" gives
            // true and "gift" gives false.
            boolean isReferral = "promo_code".equals(consumableType) ? false : (consumableType != null ? consumableType.startsWith("referral") : false);
            // A missing reward becomes 0, and a fractional one is truncated by intValue, so 12.7
            // gives 12.
            int reward = (rewardNumber != null) ? rewardNumber.intValue() : 0;
            // This reads the promoCodeID field, which the constructor sets only after
            // super(response) returns.
            this.promoCode = new PromoCode(promoCodeID, promoCodeStatus, reward, isReferral);
        }

        public PromoCode getPromoCode() {
            return promoCode;
        }
    }
}
