package com.ralvonix.apiclient.api.exceptions;

public class InvalidAppVersionException extends JanaApiError {

    public InvalidAppVersionException() {
        super();
    }
}
