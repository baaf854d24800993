/*
 * Supplies direct-network CPI ads for the home page, gates the card behind an experiment, records
 * views, and handles clicks. getDirectCpiHomePageAds turns the network's optional single ad into a
 * list for the caller's continuation. countViews logs a counter and an ad event for each ad shown.
 * handleClick logs a click event and then opens the ad's tracking link inside this app when one
 * exists, or else the store page for the ad's package.
 */
package com.alrarel.browser.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alrarel.browser.ads.networks.DirectNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.alrarel.browser.models.ads.CpiAd;
import com.alrarel.browser.utilities.Continuation;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ContextUtils;

public class DirectCpiAdsManager {
  /**
   * The list passed on holds at most one ad and is empty when the network has none, so callers can
   * always iterate it.
   */
  public static void getDirectCpiHomePageAds(final Continuation<List<CpiAd>> continuation) {
    DirectNetwork.getInstance(ContextUtils.getApplicationContext())
        .getNextHomePageDirectCpiAd(ContextUtils.getApplicationContext(),
            new Continuation<Optional<CpiAd>>() {
              @Override
              public void run(Optional<CpiAd> cpiAd) {
                List<CpiAd> cpiAds = new ArrayList<>();

                if (cpiAd.isPresent()) {
                  cpiAds.add(cpiAd.get());
                }

                continuation.run(cpiAds);
              }
            });
  }

  public static boolean shouldShowDirectCpiCard() {
    // Any positive variant enables the card; 0 or below disables it.
    return ExperimentManager.getExperimentVariant("browser_direct_cpi_home_page_ads_ff") > 0;
  }

  public static void countViews(List<CpiAd> cpiAds) {
    Context context = ContextUtils.getApplicationContext();
    for (CpiAd cpiAd : cpiAds) {
      CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.VIEW.value(), TrackingStrings.DIRECT_CPI.value(), cpiAd.getName());

      // Add view event
      if (context != null) {
        // Skipped without an application context, although the counter above is still recorded for
        // every ad.
        AdEventsManager.getInstance().addEvent(
            context,
            1,
            2,
            3,
            2,
            cpiAd.getName(),
            cpiAd.getPackageID()
        );
      }
    }
  }

  public static void handleClick(Activity activity, CpiAd cpiAd, int placement) {
    // Add click event
    AdEventsManager.getInstance().addEvent(
        activity,
        2,
        2,
        3,
        placement,
        null,
        cpiAd.getPackageID()
    );

    ThirdPartyAttributionHelper.trackCPIDisplayAdClick();
    Intent intent = null;
    // A non-blank tracking link is opened inside this app's own package; only when it is blank is
    // the store opened directly.
    if (!StringUtils.isBlank(cpiAd.getTrackingLink())) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpiAd.getTrackingLink()));
      intent.setPackage(activity.getPackageName()); // don't trigger third-party apps to start
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      activity.startActivity(intent);
    } else {
      try {
        // The market scheme opens a store app; if no activity handles it, the catch falls back to
        // the web page for the same package id.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + cpiAd.getPackageID()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
      } catch (ActivityNotFoundException anfe) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + cpiAd.getPackageID()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
      }
    }
  }
}
