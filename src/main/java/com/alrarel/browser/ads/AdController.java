package com.alrarel.browser.ads;

import android.net.Uri;
import android.widget.Toast;

import com.alrarel.browser.ads.banner.BannerViewLifecycleListener;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.HashSet;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Process-wide singleton. Debug mode is read from preferences once, when the instance is created,
 * and then kept in memory.
 */
public class AdController {
    private static final String TAG = AdController.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile AdController instance;

    // main purpose is to skip rewarding after clicking in an ad
    private int remainingPagesToSkip = 0;
    private final Object skipRewardingPagesLock = new Object();

    private boolean debugModeEnabled;

    // the lifecycle listener of the banner view shown last
    private BannerViewLifecycleListener bannerViewLifecycleListener;

    // hosts of the ad-free sites list
    private volatile Set<String> whitelistHostNames = new HashSet<>();

    private AdController() {
        debugModeEnabled = PreferencesManager.isAdDebugModeEnabled();
    }

    // get singeleton instance
    public static AdController getInstance() {
        if (instance == null) {
            synchronized (AdController.class) {
                if (instance == null)
                    instance = new AdController();
            }
        }
        return instance;
    }

    public void setDebugMode (boolean enabled) {
        this.debugModeEnabled = enabled;
        PreferencesManager.setAdDebugMode(enabled);
    }

    public boolean isDebugModeEnabled () {
        return debugModeEnabled;
    }

    /**
     * Uses up one pending skip per call. For example, after skipRewardingPageLoads(2), the next
     * two calls return true and the third returns false.
     */
    public boolean shouldSkipRewardingPageLoad() {
        synchronized (skipRewardingPagesLock) {
            boolean wasSkipRewardingEnabled = remainingPagesToSkip > 0;
            if (remainingPagesToSkip > 0) {
                remainingPagesToSkip--;
            }
            return wasSkipRewardingEnabled;
        }
    }

    public void skipRewardingPageLoad() {
        synchronized (skipRewardingPagesLock) {
            remainingPagesToSkip++;
        }
    }

    /**
     * A negative count lowers the pending skips. Until the total is above zero again, no page load
     * is skipped.
     */
    public void skipRewardingPageLoads(int numberOfPages) {
        synchronized (skipRewardingPagesLock) {
            remainingPagesToSkip += numberOfPages;
        }
    }

    public void checkAndShowNotRecordedMessage() {
        if (isDebugModeEnabled()) {
            Toast.makeText(ContextUtils.getApplicationContext(), "Skipping Rewarding because of Ad click.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A click on one of our ads: the page load it opens earns no reward.
     */
    public void setAdClicked() {
        skipRewardingPageLoad();
    }

    /**
     * A click on an ad that opens the given number of page loads, none of which earns a reward.
     */
    public void setAdClicked(int numberOfPages) {
        skipRewardingPageLoads(numberOfPages);
    }

    /**
     * Keeps the latest banner view's lifecycle listener. The one before is not destroyed: MoPub's
     * banner view is shared by every waterfall and shows again in a later one.
     */
    public synchronized void registerBannerViewLifecycleListener(BannerViewLifecycleListener listener) {
        bannerViewLifecycleListener = listener;
    }

    /**
     * Reads the stored ad-free sites list (a JSON array of site URLs or host names) into the set
     * of whitelisted host names. An entry without a scheme is taken as a host name.
     */
    public void loadWhitelistHostNames() {
        Set<String> hostNames = new HashSet<>();
        String json = SharedPrefs.getString("ad_free_sites_list_json", null);
        if (json != null) {
            try {
                JSONArray sites = new JSONArray(json);
                for (int i = 0; i < sites.length(); i++) {
                    String site = sites.optString(i, null);
                    if (site == null || site.isEmpty()) {
                        continue;
                    }
                    String host = site.contains("://") ? Uri.parse(site).getHost() : site;
                    if (host != null) {
                        hostNames.add(host.toLowerCase(java.util.Locale.US));
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Bad ad-free sites list", e);
            }
        }
        whitelistHostNames = hostNames;
    }

    /**
     * Counts whether an ad location was filled, and by which network.
     */
    public static void fireFillRateCounter(boolean filled, AdLocation location, String adSource) {
        CounterClient.count(TrackingStrings.FILL_RATE.value(), location.value(),
                filled ? TrackingStrings.FILL.value() : TrackingStrings.NO_FILL.value(), adSource);
    }
}
