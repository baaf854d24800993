package com.alrarel.browser.constants;

import static org.junit.Assert.assertEquals;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The registration and waitlist screens branch on the API error the server names.
 */
public class APIExceptionsTest {

    private static APIExceptions fromServer(String name) {
        Map<String, Object> payload = new HashMap<>();
        if (name != null) {
            payload.put("name", name);
        }
        return APIExceptions.fromJanaApiError(JanaApiError.getError(payload));
    }

    @Test
    public void serverErrorNamesMapToTheCasesTheScreensHandle() {
        assertEquals(APIExceptions.INVALID_PHONE_NUMBER, fromServer("InvalidPhoneNumber"));
        assertEquals(APIExceptions.PHONE_NUMBER_ALREADY_REGISTERED, fromServer("PhoneNumberAlreadyRegistered"));
        assertEquals(APIExceptions.ALREADY_IN_QUEUE, fromServer("AlreadyInQueue"));
        assertEquals(APIExceptions.ALREADY_ELIGIBLE_TO_REGISTER, fromServer("AlreadyEligibleToRegister"));
        // anything else goes to the generic message
        assertEquals(APIExceptions.UNKNOWN, fromServer("DeviceNotFound"));
        assertEquals(APIExceptions.UNKNOWN, fromServer(null));
        assertEquals(APIExceptions.UNKNOWN, APIExceptions.fromJanaApiError(null));
    }
}
