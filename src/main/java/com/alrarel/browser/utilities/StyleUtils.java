/*
 * Resolves a color attribute against a theme. The overloads fill in the application context and
 * the theme chosen by getCurrentStyle, then wrap the context in a ContextThemeWrapper to read the
 * attribute. The dark theme is used in the redeem points activity or when night mode is on.
 */
package com.alrarel.browser.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.alrarel.browser.R;
import com.alrarel.browser.helpers.NightModeHelper;

import org.chromium.base.ContextUtils;

public class StyleUtils {
    public static int getStyledColor(boolean isRunningInRedeemPointsActivity, int attributeId) {
        return StyleUtils.getStyledColor(StyleUtils.getCurrentStyle(isRunningInRedeemPointsActivity), attributeId);
    }

    public static int getStyledColor(int theme, int attributeId) {
        return StyleUtils.getStyledColor(ContextUtils.getApplicationContext(), theme, attributeId);
    }

    public static int getStyledColor(Context context, int theme, int attributeId) {
        return StyleUtils.getStyledColor(new ContextThemeWrapper(context, theme), attributeId);
    }

    public static int getStyledColor(Context context, int attributeId) {
        // Reads the single attribute as a color, falling back to 0 when it has none. recycle hands
        // the array back, so it must not be used afterwards.
        TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[]{attributeId});
        int color = a.getColor(0, 0);
        a.recycle();

        return color;
    }

    public static int getCurrentStyle(boolean isRunningInRedeemPointsActivity) {
        final boolean isNightMode = NightModeHelper.isNightModeOn();
        return (isRunningInRedeemPointsActivity || isNightMode) ? R.style.BrowserTheme_Dark : R.style.BrowserTheme;
    }
}
