/*
 * Parses the reply shared by phone and Facebook login confirmation. Session token, user id and
 * currency code are required, and a blank value for any of them marks the response unsuccessful.
 * The optional action is lowercased and defaults to "unknown". isReturningUser compares it against
 * LOGIN through the private AuthType enum.
 */
package com.ralvonix.ewallet.sdk.api.user;

import android.support.annotation.Keep;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.Locale;

import okhttp3.Response;

@Keep
public class ConfirmLoginResponse extends JanaApiResponse {
    private static final String SESSION_TOKEN = "session_token";
    private static final String USER_ID = "user_id";
    private static final String CURRENCY_CODE = "currency_code";
    private static final String ACTION = "action";

    private String sessionToken;
    private String userId;
    private String currencyCode;
    private String action;

    private enum AuthType {
        LOGIN, REGISTRATION, UNKNOWN;

        /**
         * Matching ignores case because the input is upper-cased, so "login" and "Login" both
         * match LOGIN; blank input never matches.
         */
        boolean matches(final String s) {
            return !FormatUtil.isBlank(s) && s.toUpperCase(Locale.US).equals(this.name());
        }
    }

    public ConfirmLoginResponse(final Response response) {
        super(response);
    }

    /**
     * Does not call super.parseExtra(). A blank required field only clears the success flag, so
     * parsing continues and every field is still read.
     */
    @Override
    protected void parseExtra() {
        sessionToken = getResponseDataItem(String.class, SESSION_TOKEN);
        if (FormatUtil.isBlank(sessionToken)) {
            setSuccessful(false);
        }

        userId = getResponseDataItem(String.class, USER_ID);
        if (FormatUtil.isBlank(userId)) {
            setSuccessful(false);
        }

        currencyCode = getResponseDataItem(String.class, CURRENCY_CODE);
        if (FormatUtil.isBlank(currencyCode)) {
            setSuccessful(false);
        }

        action = getResponseDataItem(String.class, ACTION);
        if (FormatUtil.isBlank(action)) {
            // AuthType.UNKNOWN.toString() gives "UNKNOWN", which the next line turns into
            // "unknown".
            action = AuthType.UNKNOWN.toString();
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

    public String getAction() {
        return action;
    }

    /**
     * True only when the action is "login". A server value of "LOGIN" is stored as "login" and
     * gives true; "registration" or a missing action gives false.
     */
    public boolean isReturningUser() {
        return AuthType.LOGIN.matches(action);
    }
}
