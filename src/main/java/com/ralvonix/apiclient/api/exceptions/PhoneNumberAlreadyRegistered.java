package com.ralvonix.apiclient.api.exceptions;

public class PhoneNumberAlreadyRegistered extends JanaApiError {

    public PhoneNumberAlreadyRegistered() {
        super();
    }
}
