/*
 * Lists the supported sign-in options, with PHONE as the default, and converts them to and from
 * text.
 */
package com.ralvonix.ewallet.sdk;

import com.ralvonix.ewallet.sdk.utility.FormatUtil;

import java.util.Locale;

public enum LoginMethod {
    EMAIL,
    FACEBOOK,
    GOOGLE,
    PHONE;

    public static LoginMethod getDefault() {
        return PHONE;
    }

    public static LoginMethod fromString(String method) {
        LoginMethod lm = null;

        if (!FormatUtil.isBlank(method)) {
            try {
                // valueOf matches exact constant names, so "PHONE" parses but the lower-case
                // "phone" that value() returns does not, and this method then returns null.
                lm = LoginMethod.valueOf(method);
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }

        return lm;
    }

    public String value() {
        return this.name().toLowerCase(Locale.US);
    }
}
