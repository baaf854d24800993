package com.ralvonix.apiclient.api.exceptions;

public class InvalidConfirmationCode extends JanaApiError {

    public InvalidConfirmationCode() {
        super();
    }
}
