/*
 * Maps a style name string to one of two enum constants, returning NONE for anything it does not
 * recognise.
 */
package com.alrarel.browser.models.boostedrewards;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public enum RewardStyle {
    NONE("none"), RAW_POINTS("raw_points");

    private final String name;

    RewardStyle(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @SuppressLint("DefaultLocale")
    public static RewardStyle fromName(final String name) {
        // Null or empty input skips matching; otherwise the name is lower-cased first, so
        // "RAW_POINTS" and "raw_points" both give RAW_POINTS.
        if (!TextUtils.isEmpty(name)) {
            final String lowerName = name.toLowerCase();
            for (RewardStyle type : values()) {
                if (lowerName.equals(type.getName())) {
                    return type;
                }
            }
        }
        return NONE;
    }
}
