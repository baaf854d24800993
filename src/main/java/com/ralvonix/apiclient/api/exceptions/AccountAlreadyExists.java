/*
 * Error for a server report that the account already exists. The payload constructor reads an
 * optional user_prepaid flag, which defaults to false.
 */
package com.ralvonix.apiclient.api.exceptions;

import java.util.Map;

public class AccountAlreadyExists extends JanaApiError {

    Boolean userPrepaid = false;

    public AccountAlreadyExists() {
        super();
    }

    public AccountAlreadyExists(Map<String, Object> errorData) {
        if (errorData.containsKey("user_prepaid")) {
            userPrepaid = (Boolean)errorData.get("user_prepaid");
        }
    }

    public boolean isUserPrepaid() {
        return userPrepaid;
    }
}
