package com.ralvonix.apiclient.api.exceptions;

public class InvalidSignature extends JanaApiError {

    public InvalidSignature() {
        super();
    }
}
