// Stand-in for Chromium's org.chromium.ui.base.DeviceFormFactor (Chromium is the browser host this
// app is built on and is not in the tree).
package org.chromium.ui.base;

import android.content.res.Configuration;

import org.chromium.base.ContextUtils;

public class DeviceFormFactor {
    private static final int MINIMUM_TABLET_WIDTH_DP = 600;

    private DeviceFormFactor() {}

    /** A tablet is a device whose smallest screen width is at least 600dp. */
    public static boolean isTablet() {
        Configuration config = ContextUtils.getApplicationContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= MINIMUM_TABLET_WIDTH_DP;
    }
}
