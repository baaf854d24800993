package com.alrarel.browser.helpers;

import com.alrarel.browser.R;

/**
 * Picks a material colour for a placeholder from its text, the same one each time for the same
 * text.
 */
public class ColorHelper {

    private static final int[] MD_COLORS = {
            R.color.md_amber_500,
            R.color.md_blue_500,
            R.color.md_blue_grey_500,
            R.color.md_brown_500,
            R.color.md_cyan_500,
            R.color.md_deep_orange_500,
            R.color.md_deep_purple_500,
            R.color.md_green_500,
            R.color.md_grey_500,
            R.color.md_indigo_500,
            R.color.md_light_blue_500,
            R.color.md_lime_500,
            R.color.md_light_green_500,
            R.color.md_orange_500,
            R.color.md_pink_500,
            R.color.md_purple_500,
            R.color.md_red_500,
            R.color.md_teal_500,
            R.color.md_yellow_500
    };

    /**
     * The colour resource for the text; null text counts as empty.
     */
    public static int consistentMdColor(String text) {
        int hash = text == null ? 0 : text.hashCode();
        // floorMod keeps the index in range for negative hashes, Integer.MIN_VALUE included.
        return MD_COLORS[Math.floorMod(hash, MD_COLORS.length)];
    }
}
