/*
 * Keeps a list of retargeted product ads and picks one of them at random for display, keeping each
 * pick for at least 30 seconds. The list is filled in three ways: from preferences when the
 * singleton is built, from an API fetch run on the network thread, or from a single ad pushed
 * through setProductAdFromGcm. Both fetching and pushing write the list back to preferences, stamp
 * the persisted lastUpdated time and post ProductAdUpdatedEvent. The two-minute fetch throttle is
 * measured from that stamp. isAdDelayComplete separately decides from experiment metadata whether
 * enough time has passed since the last browsing-event flush.
 */
package com.alrarel.browser.managers;

import android.graphics.Bitmap;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.ads.AdRetargetingRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.ProductAdUpdatedEvent;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.ads.ProductAd;
import com.alrarel.browser.models.ads.ProductAds;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRetargetingManager {
  /**
   * Minimum gap between API fetches, compared with lastUpdated in shouldUpdateRetargetedAds; a
   * pushed ad resets the same clock.
   */
  private static final long TIME_BETWEEN_UPDATES_MS = 120 * 1000; // 2 minutes
  private static final long TIME_BETWEEN_AD_ROTATION_MS = 30 * 1000; // 30 seconds

  private static volatile AdRetargetingManager instance;
  /**
   * Static, so only one fetch runs at a time; blockingGetRetargetedAds claims it with
   * compareAndSet, and a concurrent caller returns at once without fetching.
   */
  private static AtomicBoolean isFetchingRetargetAds = new AtomicBoolean(false);

  /**
   * Volatile because the network thread replaces it while other threads read it; null only until
   * the first load assigns it.
   */
  private volatile ProductAds productAds;
  private long lastUpdated;
  /**
   * Restored from preferences while currentAd starts null, so a chooseAd call within 30 s of a
   * rotation made before this instance existed returns null.
   */
  private long lastRotated;

  private ProductAd currentAd;
  private Bitmap currentProductImage;

  public static AdRetargetingManager getInstance() {
    // Double-checked locking; the volatile field makes the fully built instance visible to threads
    // that skip the lock.
    if (instance == null) {
      synchronized (AdRetargetingManager.class) {
        if (instance == null) {
          instance = new AdRetargetingManager();
        }
      }
    }
    return instance;
  }

  public static void onAppStart() {
    getInstance().reload();
  }

  public static void onPeriodicJob() {
    getInstance().reload();
  }

  public synchronized void setProductAdFromGcm(ProductAd ad) {
    // Reloading from preferences first makes the pushed ad append to the stored list, and the
    // whole list is then written back.
    loadRetargetedAdsFromPrefs();
    productAds.addProductAd(ad);
    PreferencesManager.setRetargetedAdsJSON(productAds.toJson().toString());
    // Stamping lastUpdated keeps shouldUpdateRetargetedAds false for two minutes, so reload keeps
    // the pushed ad instead of fetching right away.
    lastUpdated = Clock.getInstance().getTime();
    SharedPrefs.putLong("ad_retargeting_last_updated", lastUpdated);
    CounterClient.count(TrackingStrings.RETARGETING, TrackingStrings.AD_SET_FROM_GCM);
    EventBus.getDefault().post(new ProductAdUpdatedEvent());
  }

  public void reload() {
    // When the data is stale but the user is outside the experiment, updateRetargetedAds does
    // nothing and the in-memory list stays as it was.
    if (RegistrationHelper.isRegistered()) {
      if (shouldUpdateRetargetedAds()) {
        updateRetargetedAds();
      } else {
        loadRetargetedAdsFromPrefs();
      }
    }
  }

  public ProductAds getProductAds() {
    if (productAds == null) {
      return new ProductAds(new JSONArray());
    }

    return productAds;
  }

  public ProductAd chooseAd() {
    if (productAds != null) {
      long now = Clock.getInstance().getTime();
      // Example: rotated at 100,000 ms, a call at 125,000 gives 25,000 < 30,000 and returns the
      // same ad; a call at 131,000 picks again.
      if (now - lastRotated < TIME_BETWEEN_AD_ROTATION_MS) {
        return currentAd;
      } else {
        ArrayList<ProductAd> productAdsList = productAds.getProductAds();
        if (productAdsList == null || productAdsList.size() < 1) return null;

        Random rand = new Random();
        int index = rand.nextInt(productAdsList.size());

        ProductAd newAd = productAdsList.get(index);
        // The random pick can land on the same ad; this reference comparison then keeps the
        // downloaded image, and any other ad drops it so a stale picture is not shown.
        if(newAd != currentAd) {
          currentProductImage = null;
        }
        currentAd = newAd;

        lastRotated = now;
        SharedPrefs.putLong("ad_retargeting_last_rotated", now);
        return currentAd;
      }
    }

    return null;
  }

  public static boolean isInExperiment() {
    return ExperimentManager.getExperimentVariant("browser_ad_retargeting_v1") == 1;
  }

  public static boolean isAdDelayComplete() {
    int adDelayVariant = ExperimentManager.getExperimentVariant("browser_retargeting_ad_delay");
    JSONObject metadata = ExperimentManager.getUiExperimentMetadata("browser_retargeting_ad_delay");

    boolean isTimeComplete;

    // An empty JSONObject prints as "{}", so metadata with no keys means the delay is never
    // complete.
    if (metadata.toString().equals("{}")) {
      isTimeComplete = false;
      CounterClient.count(TrackingStrings.RETARGETING, TrackingStrings.METADATA, TrackingStrings.NOT_PRESENT);
    } else {
      CounterClient.count(TrackingStrings.RETARGETING, TrackingStrings.METADATA, TrackingStrings.PRESENT);
      long seconds;
      try {
        // Entries are keyed by the variant number as text, e.g. variant 2 reads "2".delay_seconds;
        // a missing entry or field gives 0, which passes whenever the flush time is not in the
        // future.
        JSONObject variant = metadata.getJSONObject(Integer.toString(adDelayVariant));
        seconds = variant.getLong("delay_seconds");
      } catch (JSONException e) {
        seconds = 0;
      }

      long browsingEventFlushTime = SharedPrefs.getLong("BROWSING_EVENT_LAST_FLUSH", 0);
      long now = System.currentTimeMillis() / 1000;
      // Example: flushed at 1,000,000 ms gives then 1,000 s; with now 1,090 s, diff is 90, so a
      // 120-second delay is not yet complete.
      long then = browsingEventFlushTime / 1000;

      long diff = now - then;
      isTimeComplete = (diff >= seconds);
    }
    return isTimeComplete;
  }

  private boolean shouldUpdateRetargetedAds() {
    // A lastUpdated of 0 (never fetched) always passes.
    return (Clock.getInstance().getTime() - lastUpdated) >= TIME_BETWEEN_UPDATES_MS;
  }

  private void updateRetargetedAds() {
    if (RegistrationHelper.isRegistered() && isInExperiment()) {
      ThreadManager.runOnNetworkThread(new Runnable() {
        @Override
        public void run() {
          blockingGetRetargetedAds();
        }
      });
    }
  }

  // Returns true if the stored ad JSON parses and holds at least one ad, otherwise false
  private boolean loadRetargetedAdsFromPrefs() {
    JSONArray adsJSON;
    String adBlob = PreferencesManager.getRetargetedAdsJSON();

    try {
      adsJSON = new JSONArray(adBlob);
      productAds = new ProductAds(adsJSON);
    } catch (JSONException e) {
      FabricHelper.logException(e);
      try {
        adsJSON = new JSONArray("[]");
        productAds = new ProductAds(adsJSON);
        return false;
      } catch (JSONException ignored) {
        // should never happen
      }
      return false;
    }
    return !productAds.getProductAds().isEmpty();
  }

  public void setBitmap(Bitmap bm) {
    currentProductImage = bm;
  }

  public Bitmap getBitmap() {
    return currentProductImage;
  }

  private void blockingGetRetargetedAds() {
    if (isFetchingRetargetAds.compareAndSet(false, true)) {
      try {
        AdRetargetingRequest request = ApiClient.doRequest(new AdRetargetingRequest());
        AdRetargetingRequest.AdRetargetingResponse response = request.getResponse();
        // Returning here leaves lastUpdated unchanged so the next reload retries; the finally
        // block still clears the flag and posts the event.
        if (!response.isSuccessful()) return;

        Optional<ProductAds> maybeProductAds = response.getRetargetedAds();
        synchronized (this) {
          // When the response holds no ads, the previous list is kept but the time is still
          // stamped, which defers the next fetch.
          if (maybeProductAds.isPresent()) {
            CounterClient.count(TrackingStrings.RETARGETING, TrackingStrings.AD_SET_FROM_API);
            productAds = maybeProductAds.get();
            PreferencesManager.setRetargetedAdsJSON(productAds.toJson().toString());
          }

          lastUpdated = Clock.getInstance().getTime();
          SharedPrefs.putLong("ad_retargeting_last_updated", lastUpdated);
        }

      } finally {
        isFetchingRetargetAds.set(false);
        EventBus.getDefault().post(new ProductAdUpdatedEvent());
      }
    }
  }

  private AdRetargetingManager() {
    // Timestamps survive restarts, so the fetch throttle and rotation window carry over from the
    // previous process.
    lastUpdated = SharedPrefs.getLong("ad_retargeting_last_updated", 0);
    lastRotated = SharedPrefs.getLong("ad_retargeting_last_rotated", 0);
    loadRetargetedAdsFromPrefs();
  }
}
