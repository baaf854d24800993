/*
 * Base for wallet API errors, built on JanaApiError, with a factory that turns an error name
 * string into the matching subclass instance.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

public class WalletApiException extends JanaApiError {

    /**
     * Matches exact class-name strings, so "SelfGiftingException" yields a new
     * SelfGiftingException. A null or unlisted name returns null, so callers must handle a null
     * result.
     */
    public static WalletApiException fromString(String str) {
        WalletApiException e = null;
        if (str == null) {
            return null;
        }
        switch (str) {
            case "InsufficientBalanceException":
                e = new InsufficientBalanceException();
                break;

            case "InternationalGiftingException":
                e = new InternationalGiftingException();
                break;

            case "PhoneNumberAlreadyRegisteredException":
                e = new PhoneNumberAlreadyRegisteredException();
                break;

            case "SelfGiftingException":
                e = new SelfGiftingException();
                break;

            case "TargetNumberNotFoundException":
                e = new TargetNumberNotFoundException();
                break;

            case "UserNotFoundException":
                e = new UserNotFoundException();
                break;

            default:
                break;
        }

        return e;
    }

}
