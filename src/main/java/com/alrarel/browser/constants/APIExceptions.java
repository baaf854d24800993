package com.alrarel.browser.constants;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

/**
 * The API errors the registration and waitlist screens act on, by the error name the server sends.
 */
public enum APIExceptions {
    INVALID_PHONE_NUMBER("InvalidPhoneNumber"),
    PHONE_NUMBER_ALREADY_REGISTERED("PhoneNumberAlreadyRegistered"),
    ALREADY_IN_QUEUE("AlreadyInQueue"),
    ALREADY_ELIGIBLE_TO_REGISTER("AlreadyEligibleToRegister"),
    UNKNOWN("unknown_error");

    private final String errorName;

    APIExceptions(String errorName) {
        this.errorName = errorName;
    }

    /**
     * UNKNOWN for a null error or a name not listed here.
     */
    public static APIExceptions fromJanaApiError(JanaApiError error) {
        if (error != null) {
            for (APIExceptions exception : values()) {
                if (exception.errorName.equals(error.getName())) {
                    return exception;
                }
            }
        }
        return UNKNOWN;
    }
}
