/*
 * Wallet API error whose getMessageId returns the cannot_send_gift_to_self string resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class SelfGiftingException extends WalletApiException {

    @Override
    public int getMessageId() {
        return R.string.cannot_send_gift_to_self;
    }

}
