package com.ralvonix.apiclient.api.exceptions;

public class InactivePhoneNumber extends JanaApiError {

    public InactivePhoneNumber() {
        super();
    }
}
