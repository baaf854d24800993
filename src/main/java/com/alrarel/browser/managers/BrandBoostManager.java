/*
 * Fetches a sponsored brand's texts, ad unit ids and image URLs from the server, and caches them
 * in preferences for six hours. When every field is present, two bitmaps are downloaded on the
 * network thread and a sticky BrandedCardReadyEvent announces them. Activating the boost stores an
 * expiration time and a last-watched time, converting seconds to milliseconds.
 * isBrandExperienceActive compares these two times with the clock. Any failed or incomplete fetch
 * removes the cached brand keys through clearBrandInformation. Every server call requires
 * registration, and the blocking requests also require the user to be logged in.
 */
package com.alrarel.browser.managers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.beaconbrand.ActivateBeaconBrandBoostRequest;
import com.alrarel.browser.api.beaconbrand.GetBeaconBrandRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.BrandedBoostDeactivatedEvent;
import com.alrarel.browser.events.BrandedBoostRedeemableEvent;
import com.alrarel.browser.events.BrandedCardReadyEvent;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.SharedPrefs;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.chromium.base.ContextUtils;
import org.greenrobot.eventbus.EventBus;

public class BrandBoostManager {
  /**
   * Multiplier from seconds to milliseconds; the refresh period below works out to 21,600,000 ms.
   */
  private static final long TO_MS = 1000;

  private static final long BRAND_INFO_REFRESH_PERIOD_MS = 6 * 60 * 60 * TO_MS;

  private static volatile BrandBoostManager instance;

  public static BrandBoostManager getInstance() {
      if (instance == null) {
          synchronized (BrandBoostManager.class) {
              if (instance == null) {
                  instance = new BrandBoostManager();
              }
          }
      }
      return instance;
  }

  public static void onAppStart() {
    // The server request also skips when the info was updated within six hours, so incomplete data
    // stamped recently triggers neither an image load nor a fetch until the period ends.
    if (hasAllBrandData() && hasUpdatedBrandInfoRecently()) {
      getInstance().loadBrandImages();
    } else {
      updateBrandInformation();
    }
  }

  /**
   * Active only when the video was last watched before the expiration time and that time has not
   * passed yet. A passed expiration removes the last-played key and hands a
   * BrandedBoostDeactivatedEvent to EventBus.getDefault().post.
   */
  public boolean isBrandExperienceActive() {
    boolean isBrandExperienceActive = false;
    // Example: last watched at 1,000 ms and expiration at 5,000 ms is active while the clock reads
    // 4,000; at 6,000 the expiration has passed and the deactivation path runs.
    if (PreferencesManager.getBeaconBrandVideoLastWatched() < PreferencesManager.getBeaconBrandExpiration() ) {
      if (getInstance().isBeaconBrandExperienceExpired()) {
        SharedPrefs.remove("brand_video_last_played");
        EventBus.getDefault().post(new BrandedBoostDeactivatedEvent());
      } else {
        isBrandExperienceActive = true;
      }
    }
    return isBrandExperienceActive;
  }

  public static boolean hasAllBrandData() {
    // Requires all twelve cached strings to be non-empty; a single blank field makes onAppStart
    // and the server fetch treat the brand data as unusable.
    return  !PreferencesManager.getBeaconBrandBackgroundUrl().isEmpty() &&
            !PreferencesManager.getBeaconBrandBrandLogoUrl().isEmpty() &&
            !PreferencesManager.getBeaconBrandIconUrl().isEmpty() &&
            !PreferencesManager.getBeaconBrandName().isEmpty() &&
            !PreferencesManager.getBeaconBrandBannerAdUnitId().isEmpty() &&
            !PreferencesManager.getBeaconBrandInterstitialAdUnitId().isEmpty() &&
            !PreferencesManager.getBeaconBrandVideoAdUnitId().isEmpty() &&
            !PreferencesManager.getBeaconBrandAppPackage().isEmpty() &&
            !PreferencesManager.getBeaconBrandDialogDesc().isEmpty() &&
            !PreferencesManager.getBeaconBrandDialogTitle().isEmpty() &&
            !PreferencesManager.getBeaconBrandCardDesc().isEmpty() &&
            !PreferencesManager.getBeaconBrandCardTitle().isEmpty();
  }

  private void loadBrandImages() {
    ThreadManager.runOnNetworkThread(new Runnable() {
      @Override
      public void run() {
        // Picasso's get() downloads synchronously, which is why this runs on the network thread;
        // TextUtils.isEmpty also treats null URLs as missing.
        if (!TextUtils.isEmpty(PreferencesManager.getBeaconBrandBackgroundUrl()) &&
            !TextUtils.isEmpty(PreferencesManager.getBeaconBrandIconUrl())) {
          try {
            // The background is assigned before the icon is fetched, so if only the icon fails,
            // cardBackground holds the new image but no ready event is posted.
            cardBackground = Picasso.with(ContextUtils.getApplicationContext())
                .load(PreferencesManager.getBeaconBrandBackgroundUrl())
                .get();
            brandIcon = Picasso.with(ContextUtils.getApplicationContext())
                .load(PreferencesManager.getBeaconBrandIconUrl())
                .get();
          } catch (IOException e) {
            CounterClient.count(TrackingStrings.BEACON_BRAND.value(), TrackingStrings.LOAD_BRAND_IMAGES_FAILURE.value());
            return;
          }
          CounterClient.count(TrackingStrings.BEACON_BRAND.value(), TrackingStrings.LOAD_BRAND_IMAGES_SUCCESS.value());
          // Sticky so that subscribers registering after the download still receive the ready
          // signal.
          EventBus.getDefault().postSticky(new BrandedCardReadyEvent());
        } else {
          CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.LOAD_BRAND_IMAGES_FAILURE, TrackingStrings.MISSING_URL);
        }
      }
    });
  }

  public static void updateBrandInformation() {
    if (RegistrationHelper.isRegistered()) {
      ThreadManager.runOnNetworkThread(new Runnable() {
        @Override
        public void run() {
          getInstance().blockingRequestGetBeaconBrandFromServer();
        }
      });
    }
  }

  public void asyncRequestActivateBeaconBrandBoost() {
    if (RegistrationHelper.isRegistered()) {
      ThreadManager.runOnNetworkThread(new Runnable() {
        @Override
        public void run() {
          blockingRequestActivateBeaconBrandBoost();
        }
      });
    }
  }

  private void blockingRequestGetBeaconBrandFromServer() {
    // Skips the request when the info was refreshed within six hours, even if another caller
    // already scheduled it.
    if (!hasUpdatedBrandInfoRecently() && RegistrationHelper.isLoggedIn()) {
      CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.GET_BEACON_BRAND_REQUESTED);
      GetBeaconBrandRequest getBeaconBrandRequest = ApiClient.doRequest(new GetBeaconBrandRequest());
      GetBeaconBrandRequest.GetBeaconBrandResponse response = getBeaconBrandRequest.getResponse();
      if (!response.isSuccessful()) {
        // Any failed response wipes the cached brand data, so hasAllBrandData turns false until a
        // later successful fetch.
        clearBrandInformation();
        CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.GET_BEACON_BRAND_REQUEST_FAILED);
        return;
      }
      CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.GET_BEACON_BRAND_REQUEST_SUCCESS);
      PreferencesManager.setBeaconBrandAppPackage(response.getAppPackage());
      PreferencesManager.setBeaconBrandBannerAdUnitId(response.getBannerAdUnitId());
      PreferencesManager.setBeaconBrandBackgroundUrl(response.getBrandBackgroundUrl());
      PreferencesManager.setBeaconBrandIconUrl(response.getBrandIconUrl());
      PreferencesManager.setBeaconBrandBrandlogoUrl(response.getBrandLogoUrl());
      PreferencesManager.setBeaconBrandName(response.getBrandName());
      PreferencesManager.setBeaconBrandCardDesc(response.getCardDesc());
      PreferencesManager.setBeaconBrandCardTitle(response.getCardTitle());
      PreferencesManager.setBeaconBrandDialogDesc(response.getDialogDesc());
      PreferencesManager.setBeaconBrandDialogTitle(response.getDialogTitle());
      PreferencesManager.setBeaconBrandInterstitialAdUnitId(response.getInterstitialAdUnitId());
      PreferencesManager.setBeaconBrandVideoAdUnitId(response.getVideoAdUnitId());
      // The stamp is written before the completeness check, so when clearBrandInformation runs
      // below, the six-hour wait still applies before the next fetch.
      PreferencesManager.setBeaconBrandInfoLastUpdated(Clock.getInstance().getTime());
      if (hasAllBrandData()) {
        getInstance().loadBrandImages();
        // Point boosts are synced only after a complete brand record is stored.
        PointBoostManager.syncPointBoosts();
      } else {
        clearBrandInformation();
      }
    }
  }

  private void blockingRequestActivateBeaconBrandBoost() {
    if (RegistrationHelper.isLoggedIn()) {
      CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.ACTIVATE_BEACON_BOOST_REQUESTED);
      ActivateBeaconBrandBoostRequest activateBeaconBrandBoostRequest = ApiClient.doRequest(new ActivateBeaconBrandBoostRequest());
      ActivateBeaconBrandBoostRequest.ActivateBeaconBrandBoostResponse response = activateBeaconBrandBoostRequest.getResponse();
      if (!response.isSuccessful()) {
        CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.ACTIVATE_BEACON_BOOST_FAILED);
        return;
      }
      CounterClient.count(TrackingStrings.BEACON_BRAND, TrackingStrings.ACTIVATE_BEACON_BOOST_SUCCESS);
      // The server sends times in seconds, e.g. 1,000 becomes 1,000,000 ms, matching the
      // millisecond clock used by isBeaconBrandExperienceExpired.
      PreferencesManager.setBeaconBrandExpiration(response.getExpirationTime() * TO_MS);
      PreferencesManager.setBeaconBrandVideoLastWatched(response.getTimeVideoLastWatched() * TO_MS);
      PointBoostManager.syncPointBoosts();
      EventBus.getDefault().post(new BrandedBoostRedeemableEvent());
    }
  }

  private static boolean hasUpdatedBrandInfoRecently() {
    long lastUpdate = PreferencesManager.getBeaconBrandInfoLastUpdated();
    // Example: updated at 0 and now 21,599,999 ms is recent; at 21,600,000 ms it is due for
    // refresh.
    return Clock.getInstance().getTime() - lastUpdate < BRAND_INFO_REFRESH_PERIOD_MS;
  }

  private boolean isBeaconBrandExperienceExpired() {
    long nowMs = Clock.getInstance().getTime();
    return PreferencesManager.getBeaconBrandExpiration() < nowMs;
  }

  public String getBrand() {
    return PreferencesManager.getBeaconBrandName();
  }

  public String getAppPackage() { return PreferencesManager.getBeaconBrandAppPackage(); }

  public String getCardTitle() {
    return PreferencesManager.getBeaconBrandCardTitle();
  }

  public String getCardDesc() {
    return PreferencesManager.getBeaconBrandCardDesc();
  }

  public String getDialogTitle() { return PreferencesManager.getBeaconBrandDialogTitle(); }

  public String getDialogDesc() {
    return PreferencesManager.getBeaconBrandDialogDesc();
  }

  public Bitmap getCardBackground() {
    return cardBackground;
  }

  public Bitmap getBrandIcon() { return brandIcon; }

  private void clearBrandInformation() {
    // Removes the brand strings together with the expiration and last-played keys; the
    // info-last-updated stamp and the in-memory bitmaps are left untouched.
    SharedPrefs.remove("beacon_brand_app_package",
        "beacon_brand_background_url",
        "beacon_brand_banner_ad_unit_id",
        "beacon_brand_card_desc",
        "beacon_brand_card_title",
        "beacon_brand_dialog_desc",
        "beacon_brand_dialog_title",
        "beacon_brand_expiration_time",
        "beacon_brand_icon_url",
        "beacon_brand_interstitial_ad_unit_id",
        "beacon_brand_brand_logo_url",
        "beacon_brand_name",
        "beacon_brand_video_ad_unit_id",
        "brand_video_last_played");
  }

  /**
   * Written on the network thread by loadBrandImages and null until a download succeeds.
   */
  private Bitmap cardBackground;
  private Bitmap brandIcon;
}
