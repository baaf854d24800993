/*
 * Turns free text into a gender constant with a display string resource; fromString upper-cases
 * with Locale.US and calls valueOf, so "female" gives FEMALE, while null or any other text, such
 * as "f", gives NOT_SPECIFIED.
 */
package com.alrarel.browser.models.user_profile;

import com.alrarel.browser.R;

import java.util.Locale;

public enum Gender {
    MALE(R.string.male),
    FEMALE(R.string.female),
    NOT_SPECIFIED(R.string.not_specified);



    private int stringRes;

    Gender(int stringRes) {
        this.stringRes = stringRes;
    }

    public static Gender fromString(String text) {
        if (text == null) return NOT_SPECIFIED;

        try {
            return Gender.valueOf(text.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // silently ignore.
        }
        return NOT_SPECIFIED;
    }

    public int getGenderRes() {
        return stringRes;
    }
}
