/*
 * Wallet API error whose getMessageId returns the phone_number_already_registered string resource
 * for display.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class PhoneNumberAlreadyRegisteredException extends WalletApiException {

    @Override
    public int getMessageId() {
        return R.string.phone_number_already_registered;
    }

}
