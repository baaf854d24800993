package com.ralvonix.apiclient.api.exceptions;

public class DeviceAlreadyRegistered extends JanaApiError {

    public DeviceAlreadyRegistered() {
        super();
    }
}
