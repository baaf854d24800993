package com.ralvonix.apiclient.api.exceptions;

public class BadJSONError extends JanaApiError {

    public BadJSONError() {
        super();
    }
}
