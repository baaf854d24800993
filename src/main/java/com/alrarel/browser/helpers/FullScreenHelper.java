/*
 * Keeps the full-screen mode as an int in shared preferences, flips it on request and posts each
 * change on the default EventBus as a FullScreenModeChangedEvent. It also tracks whether the URL
 * bar is gaining focus, and re-posts the full-screen event when focus ends while full screen is
 * on.
 */
package com.alrarel.browser.helpers;

import android.view.View;

import com.alrarel.browser.events.FullScreenModeChangedEvent;
import com.alrarel.browser.utilities.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class FullScreenHelper {
    private static int fullScreenFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
    private static boolean isUrlGainingFocus = false;

    public static boolean isFullScreen() {
        // Every bit of fullScreenFlags must be set; the default stored mode 0 reads as not full
        // screen.
        return (getFullScreenMode() & fullScreenFlags) == fullScreenFlags;
    }

    public static int getFullScreenMode() {
        return SharedPrefs.getInt("fullscreen_mode", 0);
    }

    private static void setFullScreenMode(int mode) {
        SharedPrefs.putInt("fullscreen_mode", mode);
    }

    public static void toggleFullScreenMode() {
        // Toggling only moves between 0 and the flag bits, so any other stored bits are cleared.
        int mode = isFullScreen() ? 0 : fullScreenFlags;
        setFullScreenMode(mode);
        EventBus.getDefault().post(new FullScreenModeChangedEvent(mode));
    }

    public static void setIsUrlGainingFocus(boolean isGainingFocus) {
        isUrlGainingFocus = isGainingFocus;
        if (!isGainingFocus && isFullScreen()) {
            EventBus.getDefault().post(new FullScreenModeChangedEvent(fullScreenFlags));
        }
    }

    public static boolean getIsUrlGainingFocus() {
        return isUrlGainingFocus;
    }
}
