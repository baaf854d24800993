package com.alrarel.browser.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;

/**
 * Whether this app is the device's default browser, and when to ask the user to make it so.
 */
public class DefaultBrowserHelper {
    private static final String TAG = DefaultBrowserHelper.class.getSimpleName();

    /** The app-open prompt comes on the third day the user opens the app. */
    private static final int APP_OPEN_PROMPT_DAY = 3;

    /** Points for each step of the default_browser_bonus variants 1-3; 4-6 repeat them daily. */
    private static final int INITIAL_POINTS_STEP = 50;
    private static final int DAILY_POINTS_STEP = 5;

    /**
     * The activity that opens a plain web link without asking, or null when the user has not
     * chosen one (the system's chooser then answers).
     */
    private static ResolveInfo getDefaultBrowser() {
        Context context = ContextUtils.getApplicationContext();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = context.getPackageManager()
                .resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info;
    }

    public static boolean isDefaultBrowser() {
        ResolveInfo info = getDefaultBrowser();
        return info != null && ContextUtils.getApplicationContext().getPackageName()
                .equals(info.activityInfo.packageName);
    }

    /**
     * The name the user knows the default browser by, or null when there is none.
     */
    public static String getDefaultBrowserPackageLabel() {
        ResolveInfo info = getDefaultBrowser();
        if (info == null) {
            return null;
        }
        return info.loadLabel(ContextUtils.getApplicationContext().getPackageManager()).toString();
    }

    public static boolean atOrAboveAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Opens the system's details page for the package, where its defaults can be cleared.
     */
    public static void sendToApplicationSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Variant 1 of forced_default_browser makes the points card ask for the default before all
     * else, until this app is the default.
     */
    public static boolean shouldForceDefaultBrowser() {
        return ExperimentManager.getExperimentVariant("forced_default_browser") == 1
                && !isDefaultBrowser();
    }

    /**
     * Once, after the user's first points have been paid out, while this app is not the default.
     */
    public static boolean shouldShowDisbursementPrompt() {
        return SharedPrefs.getBoolean("has_disbursed_points", false)
                && !SharedPrefs.getBoolean("has_seen_disbursement_prompt", false)
                && !isDefaultBrowser();
    }

    /**
     * Once, from the third day the app has been opened on, while this app is not the default.
     */
    public static boolean shouldShowAppOpenPrompt() {
        return PreferencesManager.getUniqueDaysSeenInApp() >= APP_OPEN_PROMPT_DAY
                && !SharedPrefs.getBoolean("has_seen_default_browser_d3", false)
                && !isDefaultBrowser();
    }

    /**
     * Points for setting the default under a default_browser_bonus variant: 50, 100 or 150 for
     * variants 1-3 and again for 4-6; 0 for variant 0 or below.
     */
    public static int getInitialPoints(int variant) {
        if (variant <= 0) {
            return 0;
        }
        return INITIAL_POINTS_STEP * ((variant - 1) % 3 + 1);
    }

    /**
     * Points for each day the app stays the default: 5, 10 or 15 for the recurring variants 4-6,
     * 0 for the one-time variants.
     */
    public static int getDailyPoints(int variant) {
        if (variant <= 3) {
            return 0;
        }
        return DAILY_POINTS_STEP * ((variant - 1) % 3 + 1);
    }
}
