package com.alrarel.browser.events;

import com.alrarel.browser.models.promo_codes.PromoCode;

/**
 * This event notifies the app that a promo code link has been checked,
 * carrying the resulting {@link PromoCode}.
 */
public class PromoCodeLinkCheckedEvent {
    /**
     * Stored unchecked; the code passed in may be null.
     */
    private PromoCode code;

    public PromoCodeLinkCheckedEvent(PromoCode code) {
        this.code = code;
    }

    public PromoCode getPromoCode() {
        return this.code;
    }
}
