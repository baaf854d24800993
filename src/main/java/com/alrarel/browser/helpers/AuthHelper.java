/*
 * Stores the session token in shared preferences. setSessionToken rejects a null or empty token
 * with a RuntimeException, and hasSessionToken treats a missing or empty stored value as no token.
 */
package com.alrarel.browser.helpers;

import android.text.TextUtils;

import com.alrarel.browser.utilities.SharedPrefs;

public class AuthHelper {
	public static void setSessionToken(String sessionToken) {
        if (TextUtils.isEmpty(sessionToken)) {
            throw new RuntimeException("Session token cannot be empty");
        }

        SharedPrefs.putString("session_token", sessionToken);
    }

    public static String getSessionToken() {
        return SharedPrefs.getString("session_token");
    }

    public static boolean hasSessionToken() {
        String sessionToken = getSessionToken();
        return !TextUtils.isEmpty(sessionToken);
    }
}
