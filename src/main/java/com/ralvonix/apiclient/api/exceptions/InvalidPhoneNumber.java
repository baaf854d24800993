package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidPhoneNumber extends JanaApiError {

    public InvalidPhoneNumber() {
        super();
        this.messageId = R.string.invalid_phone_number;
    }
}
