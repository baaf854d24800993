package com.cyratra.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the descriptions of the host app and of the SDK that go with widget renders and API
 * requests.
 */
public class WidgetDataBuilder {

    private static final String TAG = WidgetDataBuilder.class.getSimpleName();

    /**
     * The app's package name, which identifies it to the recommendations API.
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    /**
     * JSON describing the host app and device, for the SDK monitor app.
     */
    public static String buildAppData(Context context) {
        JSONObject appData = new JSONObject();
        try {
            appData.put("appName", getAppName(context));
            appData.put("appVersion", getAppVersion(context));
            appData.put("osVersion", Build.VERSION.RELEASE);
            appData.put("device", Build.MODEL);
        } catch (JSONException e) {
            Logger.logError(TAG, "buildAppData :: " + e.toString());
        }
        return appData.toString();
    }

    /**
     * JSON naming the SDK type, the app and, when set, the mediation the widget came through.
     */
    public static String buildAdditionalData(Context context, String mediatedVia, String sdkType) {
        JSONObject additionalData = new JSONObject();
        try {
            additionalData.put("sdkType", sdkType);
            additionalData.put("appName", getAppName(context));
            additionalData.put("appVersion", getAppVersion(context));
            additionalData.put("osVersion", Build.VERSION.RELEASE);
            if (mediatedVia != null) {
                additionalData.put("mediatedVia", mediatedVia);
            }
        } catch (JSONException e) {
            Logger.logError(TAG, "buildAdditionalData :: " + e.toString());
        }
        return additionalData.toString();
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
