/*
 * Base error for API failures, plus the factory that turns an error payload map into the matching
 * subclass. getError picks a subclass from the payload's name entry, stores that name, then lets
 * parseExtraData copy the message and any subclass-specific fields. Subclasses overwrite messageId
 * with their own string resource; the base default points to a generic client error.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class JanaApiError extends Exception {

    private String name;
    private String message;
    /**
     * Localized message resource id; subclass constructors overwrite this default.
     */
    protected int messageId = R.string.api_client_error;

    /**
     * Returns null for a null payload. A payload without a name becomes a plain JanaApiError named
     * unknown_error, and an unrecognized name also falls to the base class but keeps that name.
     * Example: {name: TopupRateLimitException, message: m} yields a TopupRateLimitException with
     * name TopupRateLimitException and message m.
     */
    public static JanaApiError getError(Map<String, Object> errorData) {
        JanaApiError janaError;
        if (errorData == null)  return null;
        String errorName = "unknown_error";
        if (errorData.containsKey("name")) {
            errorName = (String)errorData.get("name");
        }
        switch (errorName) {
            case "DeviceNotFound":
                janaError = new DeviceNotFound();
                break;
            case "PhoneNumberAlreadyRegistered":
                janaError = new PhoneNumberAlreadyRegistered();
                break;
            case "InvalidPhoneNumber":
                janaError = new InvalidPhoneNumber();
                break;
            case "DuplicatePrepayAttempt":
                janaError = new DuplicatePrepayAttempt();
                break;
            // The server name InvalidSignatureException maps to the InvalidSignature class, and
            // getName still returns the server's spelling.
            case "InvalidSignatureException":
                janaError = new InvalidSignature();
                break;
            case "AccountAlreadyExists":
                janaError = new AccountAlreadyExists(errorData);
                break;
            case "DeviceAlreadyRegistered":
                janaError = new DeviceAlreadyRegistered();
                break;
            case "InvalidConfirmationCode":
                janaError = new InvalidConfirmationCode();
                break;
            // Built with the no-arg constructor; the parseExtraData call after the switch still
            // fills in the version fields.
            case "AppVersionTooLowException":
                janaError = new AppVersionTooLowException();
                break;
            case "ChinaUserNotUsingCorrectVersion":
                janaError = new ChinaUserNotUsingCorrectVersion();
                break;
            case "InvalidAppVersionException":
                janaError = new InvalidAppVersionException();
                break;
            case "InvalidCountry":
                janaError = new InvalidCountry();
                break;
            case "InactivePhoneNumber":
                janaError = new InactivePhoneNumber();
                break;
            case "DailyRegistrationClosed":
                janaError = new DailyRegistrationClosed();
                break;
            case "OneDeviceIDPerUserException":
                janaError = new OneDeviceIDPerUserException();
                break;
            case "OnePhoneNumberPerUserException":
                janaError = new OnePhoneNumberPerUserException();
                break;
            case "TopupRateLimitException":
                janaError = new TopupRateLimitException();
                break;
            case "RegistrationComplete":
                // These two, like AccountAlreadyExists, take the payload in their constructors
                // because they read their own fields there.
                janaError = new RegistrationComplete(errorData);
                break;
            case "MissingPhoneData":
                janaError = new MissingPhoneData(errorData);
                break;
            case "OperatorCircleNotFound":
                janaError = new OperatorCircleNotFound();
                break;

            default:
                janaError = new JanaApiError();
                break;
        }
        janaError.setName(errorName);
        // Runs for every branch after construction, so overriding subclasses pick up their extra
        // fields here. Subclasses that read their fields in the constructor also get the message
        // here.
        janaError.parseExtraData(errorData);
        return janaError;
    }

    /**
     * Copies the message entry only when present; its value must be a String or the cast throws.
     */
    public void parseExtraData(Map<String, Object> errorData) {
        if (errorData.containsKey("message")) {
            this.setMessage((String) errorData.get("message"));
        }
    }

    /**
     * Returns the payload's message instead of Throwable's, so it is null when the payload had
     * none.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMessageId() {
        return messageId;
    }

}
