/*
 * Looks up the advertising ID from Google Play services and caches it in shared preferences under
 * "gaid". It reports the ID to the counter service with its dashes removed, together with the
 * limit-ad-tracking flag. updateGoogleAdId performs the lookup, and getOrUpdateGoogleAdId serves
 * the cached value, looking it up only when the cache is blank.
 */
package com.alrarel.browser.helpers;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import java.io.IOException;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

public class GoogleAdIdHelper {
    private static final String TAG = GoogleAdIdHelper.class.getSimpleName();


    public static void updateGoogleAdId(Context context) {
        AdvertisingIdClient.Info adInfo = getGoogleAdInfo(context);
        if (adInfo != null) {
            String newGaid = adInfo.getId();
            String oldGaid = getGoogleAdId();
            // oldGaid was read before this write, so the change check below still compares against
            // the previous value.
            setGoogleAdId(newGaid);

            // reporting ad id to counter service on either first report in general
            // or subsequent reports when the ad id has changed (since we only ever
            // collect most recent ad id)
            if (!SharedPrefs.getBoolean(
                    "google_ad_id_reported_formatted") ||
                    !oldGaid.equals(newGaid)) {

                CounterClient.count(
                        TrackingStrings.G_AD_ID_FORMATTED.value(),
                        formatIdForCounter(newGaid),
                        String.valueOf(adInfo.isLimitAdTrackingEnabled()));

                SharedPrefs.putBoolean(
                        "google_ad_id_reported_formatted", true);
            }

        } else {
            Log.w(TAG, "Failed to update google ad ID");
        }
    }

    private static void setGoogleAdId(String googleAdId) {
        SharedPrefs.putString("gaid", googleAdId);
    }

    public static String getOrUpdateGoogleAdId() {
        String googleAdId = getGoogleAdId();
        if (StringUtils.isBlank(googleAdId)) {
            // A blank cache triggers a direct lookup; if that lookup fails nothing is stored, so
            // the same blank value is returned.
            updateGoogleAdId(ContextUtils.getApplicationContext());
            googleAdId = getGoogleAdId();
        }
        return googleAdId;
    }

    public static String getGoogleAdId() {
        return SharedPrefs.getString("gaid", "");
    }

    /**
     * Each listed failure is logged, and any other Throwable is swallowed; in all these cases null
     * is returned, which updateGoogleAdId treats as a failed update.
     */
    private static AdvertisingIdClient.Info getGoogleAdInfo(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (GooglePlayServicesRepairableException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Throwable e) {
            // Any other failure leaves the ad info null
        }

        return adInfo;
    }

    /**
     * Removes every dash and turns null into an empty string, for example "ab-cd-12" becomes
     * "abcd12".
     */
    static String formatIdForCounter(String idString) {
        return StringUtils.nullToEmpty(idString).replaceAll("-", "");
    }
}
