package com.ralvonix.ewallet.sdk.messaging;

import android.util.Log;

import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Supported event types in FCM messages from the server. Each event type maps to a string.
 */
public enum EventType {
    /**
     * Constant names must equal the upper-cased wire strings, because fromString looks them up
     * with valueOf rather than by value.
     */
    TEST_FCM_EVENT("test_fcm_event", TestEventHandler.class),
    USER_CREDIT_RECEIVED("user_credit_received", CreditEventHandler.class),
    BALANCE_CHANGE("balance_change", BalanceEventHandler.class),
    PHONE_DETAILS_CHANGE("phone_details_change", PhoneDetailsEventHandler.class);

    private static final String TAG = EventType.class.getSimpleName();

    private String value;
    /**
     * Every handler class needs a public no-argument constructor for createHandler to build it.
     */
    private Class<MessageHandler> handlerClass;

    /**
     * The raw Class parameter lets each constant pass its concrete handler class. The unchecked
     * assignment holds because every listed class implements MessageHandler.
     */
    @SuppressWarnings("unchecked")
    EventType(String value, Class handlerClass) {
        this.value = value;
        this.handlerClass = handlerClass;
    }

    /**
     * Try to find the enum for a given string.
     * @param input the string to convert
     * @return the matching event type, or null
     */
    public static EventType fromString(String input) {
        if (FormatUtil.isBlank(input)) {
            return null;
        }

        EventType eventType;
        try {
            // Locale.US keeps upper-casing the same under every device locale, e.g.
            // "test_fcm_event" always becomes TEST_FCM_EVENT. An unknown string yields null
            // instead of an exception.
            eventType = valueOf(input.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            eventType = null;
        }
        return eventType;
    }

    /**
     * Create a new message handler for this event type
     * @return new handler for this event
     */
    public MessageHandler createHandler() {
        MessageHandler handler;
        try {
            // Each call builds a fresh handler. Any reflection failure is logged and null is
            // returned, so callers must check for null.
            handler = handlerClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
            handler = null;
        }

        return handler;
    }

    @Override
    public String toString() {
        // Returns the wire string, e.g. "balance_change", not the constant name.
        return value;
    }
}
