/*
 * Base response for calls that establish a session. It reads session_token, user_id and
 * currency_code and marks the response unsuccessful if any of them is blank, then reads action
 * with a fallback to unknown. isLogin reports whether that action names a login.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.Locale;

import okhttp3.Response;

public class SessionResponse extends JanaApiResponse {

    private String sessionToken;
    private String userId;
    private String currencyCode;
    private String action;

    public SessionResponse(Response r) {
        super(r);
    }

    @Override
    protected void parseExtra() {
        sessionToken = getResponseDataItem(String.class, "session_token");

        if (FormatUtil.isBlank(sessionToken)) {
            setSuccessful(false);
        }

        userId = getResponseDataItem(String.class, "user_id");

        if (FormatUtil.isBlank(userId)) {
            setSuccessful(false);
        }

        currencyCode = getResponseDataItem(String.class, "currency_code");

        if (FormatUtil.isBlank(currencyCode)) {
            setSuccessful(false);
        }

        action = getResponseDataItem(String.class, "action");

        if (FormatUtil.isBlank(action)) {
            // With this fallback, action is never null when it is lower-cased below.
            action = Action.UNKNOWN.toString();
        }

        action = action.toLowerCase(Locale.US);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isLogin() {
        return Action.LOGIN.matches(action);
    }

    private enum Action {
        LOGIN, REGISTRATION, UNKNOWN;

        /**
         * Compares against the constant's name without regard to case: 'login' upper-cases to
         * 'LOGIN' and matches LOGIN, while 'registration' or a blank value does not.
         */
        boolean matches(String value) {
            if (FormatUtil.isBlank(value)) {
                return false;
            }

            String upperValue = value.toUpperCase(Locale.US);

            return upperValue.equals(name());
        }
    }
}
