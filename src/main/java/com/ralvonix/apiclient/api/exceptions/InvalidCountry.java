package com.ralvonix.apiclient.api.exceptions;

public class InvalidCountry extends JanaApiError {

    public InvalidCountry() {
        super();
    }
}
