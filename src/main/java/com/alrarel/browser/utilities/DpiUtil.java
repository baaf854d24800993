package com.alrarel.browser.utilities;

import android.util.DisplayMetrics;

import org.chromium.base.ContextUtils;

public class DpiUtil {

    private static DisplayMetrics getDisplayMetrics() {
        return ContextUtils.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * The density bucket name the server picks image sizes by: ldpi, mdpi, hdpi, xhdpi, xxhdpi or
     * xxxhdpi, the smallest bucket at or above the screen's dpi.
     */
    public static String getScreenDensity() {
        int dpi = getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * Converts density-independent pixels to pixels on this screen.
     */
    public static float convertToPX(int dp) {
        return dp * getDisplayMetrics().density;
    }
}
