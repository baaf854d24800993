package com.alrarel.browser.managers;

import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DauManager {

    /**
     * Parses "created_on" using the device's default locale and time zone. A missing or
     * unparseable value gives empty instead of throwing.
     */
    public static Optional<Long> getAccountCreationTimestamp() {
        String dumbDate = SharedPrefs.getString("created_on", "");

        Optional<Long> res;
        try {
            res = Optional.of(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                            .parse(dumbDate).getTime()
            );
        } catch (ParseException e) {
            res = Optional.empty();
        }
        return res;
    }

    /**
     * Can be used to segment by the length of time the user has been signed in. If we don't have a way to measure that
     * value, this will be empty.
     */
    public static Optional<Integer> getDaysSinceRegistration() {
        Optional<Long> accountCreationTimestamp = getAccountCreationTimestamp();
        if (!accountCreationTimestamp.isPresent()) {
            return Optional.empty();
        } else {
            // Whole days, truncated toward zero. For example, 36 hours after creation gives 1.
            return Optional.of(
                    (int) ((System.currentTimeMillis() - accountCreationTimestamp.get()) / 86400000L)
            );
        }
    }
}
