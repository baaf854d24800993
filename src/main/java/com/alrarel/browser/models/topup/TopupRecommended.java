/*
 * Maps a recommendation label to one of four constants, each carrying its wire string and a string
 * resource for display; fromValue never returns null and falls back to UNKNOWN for null, empty or
 * unmatched text.
 */
package com.alrarel.browser.models.topup;

import android.text.TextUtils;

import com.alrarel.browser.R;

import java.util.Locale;

public enum TopupRecommended {
    RECOMMENDED("recommended", R.string.recommended),
    BEST_VALUE("best_value", R.string.best_value),
    MOST_POPULAR("most_popular", R.string.most_popular),
    /**
     * UNKNOWN carries 0, which is not a valid resource ID, so check for it before displaying the
     * text.
     */
    UNKNOWN("unknown", 0);


    private final String value;
    private final int textResId;

    TopupRecommended(String value, int textResId) {
        this.value = value;
        this.textResId = textResId;
    }

    public static TopupRecommended fromValue(String value) {
        TopupRecommended status = UNKNOWN;
        if (!TextUtils.isEmpty(value)) {
            for (TopupRecommended s : TopupRecommended.values()) {
                // Input is lowercased with Locale.US first, so "Best_Value" matches BEST_VALUE.
                if (value.toLowerCase(Locale.US).equals(s.getValue())) {
                    return s;
                }
            }
        }
        return status;
    }


    public String getValue() {
        return value;
    }

    public int getTextResId() {
        return textResId;
    }
}
