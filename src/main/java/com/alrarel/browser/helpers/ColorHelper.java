package com.alrarel.browser.helpers;

import com.alrarel.browser.utilities.IconsHelper;

/**
 * Picks one of IconsHelper's default icon colours for a placeholder from its text, the same one
 * each time for the same text.
 */
public class ColorHelper {

    /**
     * The colour resource for the text; null text counts as empty.
     */
    public static int consistentMdColor(String text) {
        int hash = text == null ? 0 : text.hashCode();
        // floorMod keeps the index in range for negative hashes, Integer.MIN_VALUE included.
        return IconsHelper.DEFAULT_ICON_COLORS[Math.floorMod(hash, IconsHelper.DEFAULT_ICON_COLORS.length)];
    }
}
