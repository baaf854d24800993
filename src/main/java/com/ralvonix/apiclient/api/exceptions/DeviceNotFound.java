package com.ralvonix.apiclient.api.exceptions;

public class DeviceNotFound extends JanaApiError {

    public DeviceNotFound() {
        super();
    }
}
