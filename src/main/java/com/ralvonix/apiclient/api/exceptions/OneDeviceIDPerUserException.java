package com.ralvonix.apiclient.api.exceptions;

public class OneDeviceIDPerUserException extends JanaApiError {

    public OneDeviceIDPerUserException() {
        super();
    }
}
