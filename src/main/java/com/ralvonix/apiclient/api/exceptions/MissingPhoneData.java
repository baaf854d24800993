/*
 * Error carrying the missing_phone_data message and the phone number from the error payload, when
 * one is present.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class MissingPhoneData extends JanaApiError {

    String phoneNumber;

    public MissingPhoneData() {
        super();
        this.messageId = R.string.missing_phone_data;
    }

    public MissingPhoneData(Map<String, Object> errorData) {
        super();
        // This local shadows the field. It stays null when the payload lacks phone_number and is
        // stored through the setter.
        String phoneNumber = null;
        if (errorData.containsKey("phone_number")) {
            phoneNumber = (String)errorData.get("phone_number");
        }
        this.messageId = R.string.missing_phone_data;
        this.setPhoneNumber(phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
