package com.ralvonix.apiclient.api.exceptions;

public class DuplicatePrepayAttempt extends JanaApiError {

    public DuplicatePrepayAttempt() {
        super();
    }
}
