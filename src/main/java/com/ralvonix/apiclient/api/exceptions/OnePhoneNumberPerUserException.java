package com.ralvonix.apiclient.api.exceptions;

public class OnePhoneNumberPerUserException extends JanaApiError {

    public OnePhoneNumberPerUserException() {
        super();
    }
}
