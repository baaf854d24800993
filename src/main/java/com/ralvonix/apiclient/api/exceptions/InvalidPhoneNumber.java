package com.ralvonix.apiclient.api.exceptions;

public class InvalidPhoneNumber extends JanaApiError {

    public InvalidPhoneNumber() {
        super();
    }
}
