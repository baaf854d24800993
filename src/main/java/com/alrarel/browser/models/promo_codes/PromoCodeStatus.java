/*
 * Maps promo code status strings to enum constants, with UNKNOWN as the fallback.
 */
package com.alrarel.browser.models.promo_codes;

import android.text.TextUtils;

import java.util.Locale;

public enum PromoCodeStatus {
    NONEXISTANT("nonexistant"), ACTIVE("active"), EXPIRED("expired"), VALID("valid"), INVALID_COUNTRY("invalid_country"), LOGIN("login"), UNKNOWN("unknown");

    private final String promoStatus;

    PromoCodeStatus(String promoStatus) {
        this.promoStatus = promoStatus;
    }

    public String getPromoStatus() {
        return promoStatus;
    }

    /**
     * Lowercases with Locale.US so matching does not depend on the device language, then compares
     * against each constant's string; "EXPIRED" gives EXPIRED, while null, empty or unmatched text
     * such as "pending" gives UNKNOWN.
     */
    public static PromoCodeStatus fromStatus(String heapedStatus){
        if(!TextUtils.isEmpty(heapedStatus)){
            String heapedStatusLowerCase = heapedStatus.toLowerCase(Locale.US);
            for (PromoCodeStatus promoCodeStatus: values()) {
                if(heapedStatusLowerCase.equals(promoCodeStatus.getPromoStatus())){
                    return promoCodeStatus;
                }
            }
        }
        return PromoCodeStatus.UNKNOWN;
    }

}
