package com.alrarel.browser.helpers;

import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.SharedPrefs;

/**
 * First-time user experience state: the welcome modal and the chunky onboarding dialog.
 */
public class FTUEHelper {

    /**
     * The boost types the welcome modal shows: new user and promo code share one text, a
     * returning user gets another.
     */
    public static boolean isWelcomeModalBoost(String boostType) {
        return PointBoost.WELCOME_NEW_USER_REDESIGN.equals(boostType)
                || PointBoost.PROMO_CODE.equals(boostType)
                || PointBoost.WELCOME_REDESIGN.equals(boostType);
    }

    public static String getWelcomeBoostType() {
        return SharedPrefs.getString("welcome_modal_type");
    }

    public static void setWelcomeBoostType(String boostType) {
        SharedPrefs.putString("welcome_modal_type", boostType);
    }

    public static boolean hasSeenWelcomeModal() {
        return SharedPrefs.getBoolean("has_seen_welcome_modal", false);
    }

    public static void setHasSeenWelcomeModal() {
        SharedPrefs.putBoolean("has_seen_welcome_modal", true);
    }

    /**
     * True until it is cleared.
     */
    public static boolean shouldShowChunkyDialog() {
        return SharedPrefs.getBoolean("should_show_chunky_dialog", true);
    }

    public static void setShouldShowChunkyDialog(boolean shouldShow) {
        SharedPrefs.putBoolean("should_show_chunky_dialog", shouldShow);
    }
}
