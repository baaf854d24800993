/*
 * Supplies the home page's popular-sites list from a JSON cache in SharedPrefs, backed by the link
 * collection database and a server request. getPopularSites reads the cache sorted by timestamp.
 * An empty cache starts a background check of the database; a stale cache starts a network
 * refresh. refreshPopularSitesBlocking runs at most once per 10 minutes, keeps up to 10 sites and
 * writes them to the database and the cache. Writing the cache notifies the registered observers.
 * Counter events record requests, failures, cache hits and refreshes.
 */
package com.alrarel.browser.managers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;
import com.alrarel.browser.api.popularsites.PopularSitesRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.linkcollection.LinkCollectionDatabase;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.website.WebsiteResource;
import com.alrarel.browser.models.website.WebsiteResources;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.CollectionUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.chromium.base.ObserverList;

public class PopularSitesManager {
    private static final String TAG = PopularSitesManager.class.getSimpleName();
    private static final int DEFAULT_POPULAR_SITES_SIZE = 10;
    /**
     * 3,600,000 ms; a cached list whose oldest entry is older than this counts as stale.
     */
    private static final long POPULAR_SITES_REFRESH_TIME = 1000 * 60 * 60; // 1 hr
    /**
     * Register and unregister synchronize on this list, and notification loops over the list that
     * CollectionUtils.copyUnderLock returns rather than over this one.
     */
    private static final ObserverList<PopularSiteDataObserver> dataObservers = new ObserverList<PopularSiteDataObserver>();

    /**
     * Returns null when throttled, when the user is not registered or when the request fails;
     * otherwise it returns the trimmed list. The request time is stored before the request is
     * made, so a failed request still blocks retries for 10 minutes. For example, a last request 9
     * minutes ago (540,000 ms, which is ≤ 600,000) returns null.
     */
    public static List<WebsiteResource> refreshPopularSitesBlocking() {
        long timeSinceLastPopularSitesRequest = Clock.getInstance().getTime() - SharedPrefs.getLong("last_popular_sites_request", 0);
        // At most one request every 10 minutes.
        if (timeSinceLastPopularSitesRequest <= 600000L) {
            return null;
        }

        if (!RegistrationHelper.isRegistered()) {
            return null;
        }
        // Override timestamp with current one.
        SharedPrefs.putLong("last_popular_sites_request", Clock.getInstance().getTime());

        // Track refresh.
        CounterClient.count(TrackingStrings.POPULAR_SITES.value(), TrackingStrings.REQUEST.value());

        PopularSitesRequest.PopularSitesResponse popularSitesResponse = ApiClient.doRequest(new PopularSitesRequest(LocaleHelper.getCountry(), LocaleHelper.getLanguage())).getResponse();

        if (!popularSitesResponse.isSuccessful()) {
            CounterClient.count(TrackingStrings.POPULAR_SITES.value(), TrackingStrings.REQUEST_FAILURE.value());
            return null;
        } else {
            CounterClient.count(TrackingStrings.POPULAR_SITES.value(), TrackingStrings.REQUEST_SUCCESS.value());
            List<WebsiteResource> resources;
            resources = popularSitesResponse.getPopularSites();
            int max = resources.size();
            // Takes the first sites the server returned, up to 10: 25 sites gives 10, and 4 sites
            // gives all 4.
            resources = resources.subList(0, Math.min(DEFAULT_POPULAR_SITES_SIZE, max));
            // The database is written before the cache, and writing the cache is what notifies the
            // observers.
            LinkCollectionDatabase.getInstance().replacePopularWebsitesBlocking(resources);
            cachePopularSites(resources);
            return resources;
        }
    }

    private static void notifyObserversDataUpdate() {
        for (PopularSiteDataObserver observer : CollectionUtils.copyUnderLock(dataObservers)) {
            observer.onPopularSiteDataUpdated();
        }
    }

    public static void countViews(List<WebsiteResource> resources) {
        for(WebsiteResource resource : resources) {
            CounterClient.count(TrackingStrings.HOMEPAGE.value(), TrackingStrings.VIEW.value(),
                                TrackingStrings.POPULAR.value(), resource.getWebsiteName());
        }
    }

    /**
     * An empty cache returns null, not an empty list, after a background check is scheduled; the
     * data then arrives through the observers. Otherwise freshness is judged by element 0. After
     * the ascending sort that is the oldest entry, so a single stale entry triggers a refresh. The
     * cached list is still returned in that case.
     */
    public static List<WebsiteResource> getPopularSites() {
        List<WebsiteResource> resources = getCachedPopularSites();
        if (resources.size() == 0) {
            Log.d(TAG, "No sites cached!");
            checkPopularSitesCaching(resources);
            return null;
        } else {
            if (hasUpdatedPopularSitesRecently(resources.get(0))) {
                CounterClient.count(TrackingStrings.POPULAR_SITES.value(), TrackingStrings.CACHE_HIT.value());
            } else {
                CounterClient.count(TrackingStrings.POPULAR_SITES.value(), TrackingStrings.CACHE_REFRESH.value());
                refreshPopularSitesAsync();
            }
            return resources;
        }
    }

    private static boolean hasUpdatedPopularSitesRecently(WebsiteResource resource) {
        return Clock.getInstance().getTime() - resource.getTimestamp() <= POPULAR_SITES_REFRESH_TIME;
    }

    /**
     * Runs on a background thread because the database read blocks. With no stored sites it
     * fetches from the network. If the first stored site is fresh, it copies the stored sites into
     * the cache. If that site is stale, it fetches from the network.
     */
    private static void checkPopularSitesCaching(final List<WebsiteResource> resources) {
        ThreadManager.runOnBgThread(() -> {
            if (resources.size() == 0) {
                List<WebsiteResource> localSites = LinkCollectionDatabase.getInstance().getPopularWebsitesBlocking(DEFAULT_POPULAR_SITES_SIZE);

                // No local popular sites either, so fetch them
                if (localSites == null || localSites.size() <= 0) {
                    refreshPopularSitesAsync();
                    return;
                }

                // If it's not too old then we're safe to show the local data
                if (hasUpdatedPopularSitesRecently(localSites.get(0))) {
                    cachePopularSites(localSites);
                    notifyObserversDataUpdate();
                    return;
                }

                // Local data is stale, so refresh it.
                refreshPopularSitesAsync();
            }
        });
    }

    public static void refreshPopularSitesAsync() {
        ThreadManager.runOnNetworkThread(() -> refreshPopularSitesBlocking());
    }

    public static void registerDataObserver(PopularSiteDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.addObserver(observer);
        }
    }

    public static void unregisterDataObserver(PopularSiteDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.removeObserver(observer);
        }
    }

    /**
     * Parses the cached JSON and sorts it in place by ascending timestamp, so index 0 is the
     * oldest site.
     */
    private static List<WebsiteResource> getCachedPopularSites() {
        String popularSitesStr = SharedPrefs.getString("popular_sites", "");
        WebsiteResources resources = new WebsiteResources(popularSitesStr);
        List<WebsiteResource> websiteResources = resources.getResources();
        sortPopularSitesByTimestamp(websiteResources);
        return websiteResources;
    }

    private static void sortPopularSitesByTimestamp(List<WebsiteResource> resources) {
        Collections.sort(resources, new WebsiteResourceComparator());
    }

    private static void cachePopularSites(List<WebsiteResource> resources) {
        WebsiteResources wrapper = new WebsiteResources(resources);
        SharedPrefs.putString("popular_sites", wrapper.toJson().toString());
        notifyObserversDataUpdate();
    }

    /**
     * True only when the cache holds at least one site; unlike getPopularSites, this never starts
     * a refresh.
     */
    public static boolean shouldShowHomePageCard() {
        List<WebsiteResource> resources = PopularSitesManager.getCachedPopularSites();
        return resources != null && resources.size() != 0;
    }

    /**
     * Fill-after keeps the view faded until the animation ends; the view is then set to GONE and
     * its animation cleared. The caller must start the returned animation.
     */
    public static Animation fadeOutAnimationForView(Context context, View view) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        fadeOutAnimation.setFillAfter(true);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return fadeOutAnimation;
    }

    private static class WebsiteResourceComparator implements Serializable, Comparator<WebsiteResource> {
        @Override
        public int compare(WebsiteResource current, WebsiteResource next) {
            // Explicit comparisons give ascending timestamp order. Equal timestamps return 0, so
            // the stable Collections.sort keeps their stored order.
            return current.getTimestamp() > next.getTimestamp() ? 1 : (current.getTimestamp() < next.getTimestamp() ? -1 : 0);
        }
    }

    /**
     * Called on the thread that wrote the cache, which for the async paths is the network or
     * background thread.
     */
    public interface PopularSiteDataObserver {
        void onPopularSiteDataUpdated();
    }
}
