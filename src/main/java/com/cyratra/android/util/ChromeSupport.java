package com.cyratra.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import java.util.List;

/**
 * Opens recommendation links in a Custom Tab where a browser offering the Custom Tabs service
 * is installed, and in the default browser otherwise.
 */
public class ChromeSupport {

    private static final String TAG = ChromeSupport.class.getSimpleName();

    private static final String CUSTOM_TABS_SERVICE_ACTION =
            "android.support.customtabs.action.CustomTabsService";

    /**
     * True when some installed app answers the Custom Tabs service action.
     */
    public static boolean isCustomTabsSupported(Context context) {
        Intent serviceIntent = new Intent(CUSTOM_TABS_SERVICE_ACTION);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        return services != null && !services.isEmpty();
    }

    /**
     * A context that is no activity starts the browser in a new task.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        try {
            if (isCustomTabsSupported(context)) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                if (!(context instanceof android.app.Activity)) {
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                customTabsIntent.launchUrl(context, uri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, "openUrl :: failed to open url " + e.toString());
        }
    }
}
