/*
 * Helpers for cost-per-install app ads that check whether a package is installed, count shown and
 * hidden impressions stamped with the clock time, and open an ad's install target when it is
 * clicked.
 */
package com.alrarel.browser.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.models.ads.CpiAd;

public class CpiListHelper {
    public final static int CPI_AD_UPDATE_PERIOD_HOUR = 4;

    public static boolean isAppInstalled(Context appContext, String packageName) {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            // The package counts as installed only if this lookup succeeds, because a missing
            // package throws NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The shorter overloads pass an empty ad ID.
     */
    public static void countImpression(String counterLabel, String packageID) {
        countImpression(counterLabel, packageID, "");
    }

    public static void countImpression(String counterLabel, String packageName, String adID) {
        Long time = Clock.getInstance().getTime();
        // The clock time is sent as its decimal string.
        CounterClient.count(counterLabel, TrackingStrings.IMPRESSION.value(), packageName, time.toString(), adID);
    }

    public static void countImpressionHidden(String counterLabel, String packageID) {
        countImpressionHidden(counterLabel, packageID, "");
    }

    public static void countImpressionHidden(String counterLabel, String packageName, String adID) {
        Long time = Clock.getInstance().getTime();
        // This matches countImpression except that it sends the hidden-impression tracking string.
        CounterClient.count(counterLabel, TrackingStrings.IMPRESSION_HIDDEN.value(), packageName, time.toString(), adID);
    }

    public static void directCPIOnClick(Context appContext, CpiAd cpiAd) {
        Intent intent;
        // A null or empty tracking link sends the user to the store for the package ID. Otherwise
        // the tracking link is opened.
        if(TextUtils.isEmpty(cpiAd.getTrackingLink())) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + cpiAd.getPackageID()));
            // The new-task flag lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                appContext.startActivity(intent);
                return;
            } catch (ActivityNotFoundException anfe) {
                // No market app: fall back to the Play Store web link.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(cpiAd.getPlaystoreLink()));
            }
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(cpiAd.getTrackingLink()));
        }
        // The flag is set again because the fallback creates a new Intent. This start has no
        // catch, so an unhandled link throws ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
