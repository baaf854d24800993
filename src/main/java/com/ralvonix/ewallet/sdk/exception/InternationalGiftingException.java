/*
 * Wallet API error whose getMessageId returns the gifting_only_inside_country string resource for
 * display.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class InternationalGiftingException extends WalletApiException {

    @Override
    public int getMessageId() {
        return R.string.gifting_only_inside_country;
    }

}
