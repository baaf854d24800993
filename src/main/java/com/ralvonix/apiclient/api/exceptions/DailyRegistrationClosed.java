package com.ralvonix.apiclient.api.exceptions;

public class DailyRegistrationClosed extends JanaApiError {

    public DailyRegistrationClosed() {
        super();
    }
}
