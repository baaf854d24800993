package com.appnext.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyratra.android.util.AdvertisingIdHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Device facts that ad requests carry (advertising id, device, language, country, connection),
 * and the SDK's logging.
 */
public class AppnextHelperClass {

    private static final String TAG = "AppnextSDK";

    /**
     * The Play advertising id, or "" when it is unavailable or the user limits ad tracking.
     * Blocks: call off the main thread.
     */
    public static String getAdsID(Context context) {
        try {
            AdvertisingIdHelper.AdvertisingIdInfo info = AdvertisingIdHelper.fetchAdvertisingInfo(context);
            if (info.isLimitAdTrackingEnabled() || info.getAdvertisingId() == null) {
                return "";
            }
            return info.getAdvertisingId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device model, encoded for a URL parameter.
     */
    public static String getDevice() {
        try {
            return URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's country code, else the network's, lower case; "" when neither is known.
     */
    public static String getDcc(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        String country = telephonyManager.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = telephonyManager.getNetworkCountryIso();
        }
        return country == null ? "" : country.toLowerCase(Locale.US);
    }

    /**
     * "wifi", the mobile network's subtype name (e.g. "LTE"), or "" when offline.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName() == null ? "" : info.getSubtypeName();
    }

    /**
     * Maps a connection type to its generation: "wifi", "4g", "3g", "2g", or "unknown".
     */
    public static String getConnectionLevel(String connectionType) {
        switch (connectionType.toUpperCase(Locale.US)) {
            case "WIFI":
                return "wifi";
            case "LTE":
                return "4g";
            case "UMTS":
            case "HSPA":
            case "HSPAP":
            case "HSPA+":
            case "CDMA - EVDO REV. 0":
            case "CDMA - EVDO REV. A":
            case "CDMA - EVDO REV. B":
            case "CDMA - EHRPD":
            case "HSDPA":
            case "HSUPA":
            case "EVDO_0":
            case "EVDO_A":
            case "EVDO_B":
            case "EHRPD":
                return "3g";
            case "GPRS":
            case "EDGE":
            case "CDMA":
            case "1XRTT":
            case "CDMA - 1XRTT":
            case "IDEN":
                return "2g";
            default:
                return "unknown";
        }
    }

    public static boolean isPackageExists(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void printStackTrace(Throwable t) {
        Log.w(TAG, t);
    }
}
