/*
 * Collects recommended-app entries from two ad sources, the Mobvista SDK and a direct CPI network,
 * and serves a deduplicated list of not-installed apps to the recommended apps card. fetchApps
 * starts both fetches and marks each source LOADING in recommendedAppsStatus. Each source's
 * callback appends its apps, sets its source to AVAILABLE or UNAVAILABLE and tells registered
 * observers to read the list again. While either source is LOADING, getRecommendedAppsForDisplay
 * returns null, and canShow requires the experiment flag, no load in progress and at least three
 * displayable apps. Clicks, views and fetch results are reported through CounterClient and
 * AdEventsManager.
 */
package com.alrarel.browser.managers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alrarel.browser.ads.AdStatus;
import com.alrarel.browser.ads.networks.DirectNetwork;
import com.alrarel.browser.ads.networks.MobvistaNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.CpiListHelper;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.alrarel.browser.models.ads.CpiAd;
import com.alrarel.browser.models.ads.RecommendedApp;
import com.alrarel.browser.ntp.cards.recommendedapps.RecommendedAppsAdapter;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.CollectionUtils;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.chromium.base.ContextUtils;
import org.chromium.base.ObserverList;

/**
 * Used as a singleton, and the same instance is passed to MobvistaNetwork as the fetch listener.
 */
public class RecommendedAppsManager implements MobvistaNetwork.MobvistaCpiAdsFetchListener,
        RecommendedAppsAdapter.RecommendedAppAdapterCallbacks {

    private static final String MOBVISTA_SOURCE = "mobvista";
    private static final String DIRECT_SOURCE = "jana";
    private static final int MAX_FETCH_RETRIES = 3;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile RecommendedAppsManager instance;
    /**
     * Incremented by every fetchApps call and reset nowhere in this class, so after three fetches
     * an empty display list no longer starts another fetch.
     */
    private int fetchRetries = 0;

    /**
     * Static so observers can register before the singleton exists; registration synchronizes on
     * the list itself, and notification iterates over a copy taken through
     * CollectionUtils.copyUnderLock.
     */
    private static final ObserverList<RecommendedAppsDataObserver> dataObservers = new ObserverList<>();

    /**
     * Set by the Mobvista load callback; until a load succeeds it is null and
     * registerViewWithMobvista does nothing.
     */
    private MvNativeHandler mobvistaAdHandler;
    /**
     * These per-source lists are only appended to, so repeated fetches accumulate entries;
     * duplicates are dropped when the lists are combined.
     */
    private List<RecommendedApp> directRecommendedApps = new ArrayList<>();
    private List<RecommendedApp> mobvistaRecommendedApps = new ArrayList<>();

    /**
     * Load state per source, keyed by the source strings; isLoading scans it for LOADING.
     */
    private Map<String, AdStatus> recommendedAppsStatus = new HashMap<>();

    /**
     * Both sources start UNAVAILABLE, so isLoading is false before any fetch has run.
     */
    private RecommendedAppsManager() {
        recommendedAppsStatus.put(MOBVISTA_SOURCE, AdStatus.UNAVAILABLE);
        recommendedAppsStatus.put(DIRECT_SOURCE, AdStatus.UNAVAILABLE);
    }

    public static RecommendedAppsManager getInstance() {
        if (instance == null) {
            synchronized (RecommendedAppsManager.class) {
                if (instance == null) {
                    instance = new RecommendedAppsManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null while any source is loading, otherwise the deduplicated apps that are not
     * installed. If that list is empty and fewer than MAX_FETCH_RETRIES fetches have run, it
     * starts another fetch but still returns the empty list; new data reaches callers through the
     * observers.
     */
    public List<RecommendedApp> getRecommendedAppsForDisplay(Context context) {
        List<RecommendedApp> apps = null;
        if (!isLoading()) {
            apps = getFilteredList(getCombinedRecommendedApps(), context);

            if (apps.size() == 0 && fetchRetries < MAX_FETCH_RETRIES) {
                fetchApps(context);
            }
        }
        return apps;
    }

    /**
     * Direct apps come first, so when both sources offer the same package id the direct entry is
     * kept; null entries from unparseable direct ratings are skipped. Example: direct [a, b] and
     * Mobvista [b, c] give [a, b from direct, c].
     */
    private List<RecommendedApp> getCombinedRecommendedApps() {
        List<RecommendedApp> apps = new ArrayList<>();
        Set<String> addedApps = new HashSet<>();
        List<RecommendedApp> combinedList = new ArrayList<>(directRecommendedApps);
        combinedList.addAll(mobvistaRecommendedApps);
        for (RecommendedApp app : combinedList) {
            if (app != null && !addedApps.contains(app.getPackageId())) {
                apps.add(app);
                addedApps.add(app.getPackageId());
            }
        }
        return apps;
    }

    /**
     * Keeps the input order and drops each app whose package id CpiListHelper reports as
     * installed.
     */
    private List<RecommendedApp> getFilteredList(List<RecommendedApp> apps, Context context) {
        List<RecommendedApp> notInstalledApps = new ArrayList<>();
        for (RecommendedApp app : apps) {
            if (!CpiListHelper.isAppInstalled(context, app.getPackageId())) {
                notInstalledApps.add(app);
            }
        }
        return notInstalledApps;
    }

    /**
     * Each fetch marks its source LOADING before it starts its request, so the retry counter also
     * grows on explicit calls, not only on retries from getRecommendedAppsForDisplay.
     */
    public void fetchApps(Context context) {
        fetchFromMobvista(context);
        fetchDirectCPIAds();
        fetchRetries++;
    }

    /**
     * isLoading is checked before hasEnoughAppsToShow because the list call inside that method
     * returns null while a source is loading.
     */
    public boolean canShow() {
        return isInRecommendedAppsExperiment() && !isLoading() && hasEnoughAppsToShow();
    }

    public boolean isLoading() {
        boolean loading = false;
        for (Map.Entry<String, AdStatus> status : recommendedAppsStatus.entrySet()) {
            if (status.getValue() == AdStatus.LOADING) {
                loading = true;
                break;
            }
        }
        return loading;
    }

    /**
     * Besides checking for three or more apps, this can start a fetch when no app is displayable.
     */
    private boolean hasEnoughAppsToShow() {
        List<RecommendedApp> apps = getRecommendedAppsForDisplay(ContextUtils.getApplicationContext());
        return apps.size() >= 3;
    }

    /**
     * Runs on whichever thread delivered the fetch result.
     */
    private static void notifyObserversDataUpdate() {
        for (RecommendedAppsDataObserver listener : CollectionUtils.copyUnderLock(dataObservers)) {
            listener.onRecommendedAppsUpdated();
        }
    }

    public static void registerDataObserver(RecommendedAppsDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.addObserver(observer);
        }
    }

    public static void unregisterDataObserver(RecommendedAppsDataObserver observer) {
        synchronized (dataObservers) {
            dataObservers.removeObserver(observer);
        }
    }

    /**
     * The status is set on the calling thread before the background task is posted, so isLoading
     * reports the load at once.
     */
    private void fetchFromMobvista(final Context context) {
        recommendedAppsStatus.put(MOBVISTA_SOURCE, AdStatus.LOADING);
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                MobvistaNetwork mobvistaHandle = MobvistaNetwork.getInstance(context);
                mobvistaHandle.fetchHomePageCpiAds(context, instance);
            }
        });
    }

    /**
     * Mobvista success callback. An empty campaign list marks the source UNAVAILABLE, but
     * observers are still notified and a success with count 0 is recorded.
     */
    @Override
    public void onAdsLoaded(List<Campaign> campaigns, MvNativeHandler adHandler) {
        mobvistaAdHandler = adHandler;

        List<RecommendedApp> apps = new ArrayList<>();
        if(campaigns.size() > 0) {
            for (Campaign campaign : campaigns) {
                apps.add(getRecommendedAppFromMobvistaCampaign(campaign));
            }
            mobvistaRecommendedApps.addAll(apps);
            recommendedAppsStatus.put(MOBVISTA_SOURCE, AdStatus.AVAILABLE);
        } else {
            recommendedAppsStatus.put(MOBVISTA_SOURCE, AdStatus.UNAVAILABLE);
        }
        notifyObserversDataUpdate();
        countFetchSuccess(MOBVISTA_SOURCE, apps.size());
    }

    /**
     * On error only the status and the failure counter change; observers are not notified.
     */
    @Override
    public void onError(String error) {
        recommendedAppsStatus.put(MOBVISTA_SOURCE, AdStatus.UNAVAILABLE);
        countFetchFailure(MOBVISTA_SOURCE, error);
    }

    /**
     * Rounds the rating to one decimal: 4.26 becomes 42.6, rounds to 43, then 4.3.
     */
    private RecommendedApp getRecommendedAppFromMobvistaCampaign(Campaign campaign) {
        float rating = Math.round(campaign.getRating() * 10d) / 10f;
        return new RecommendedApp(campaign.getAppName(), campaign.getIconUrl(), campaign.getPackageName(), rating, MOBVISTA_SOURCE, campaign);
    }

    /**
     * Uses the application context rather than the caller's, and marks the source LOADING before
     * the request so isLoading covers it.
     */
    private void fetchDirectCPIAds() {
        final Context context = ContextUtils.getApplicationContext();
        DirectNetwork directNetwork = DirectNetwork.getInstance(context);
        Continuation<List<CpiAd>> fetchContinuation = new Continuation<List<CpiAd>>() {
            @Override
            public void run(List<CpiAd> ads) {
                // Converted entries may be null when a rating fails to parse; they stay in the
                // list, are dropped when combining, and are still included in the success count.
                if (ads.size() > 0) {
                    List<RecommendedApp> apps = new ArrayList<>();
                    for (CpiAd ad : ads) {
                        apps.add(getRecommendedAppFromDirectCpiAd(ad));
                    }
                    directRecommendedApps.addAll(apps);
                    recommendedAppsStatus.put(DIRECT_SOURCE, AdStatus.AVAILABLE);
                } else {
                    recommendedAppsStatus.put(DIRECT_SOURCE, AdStatus.UNAVAILABLE);
                }
                notifyObserversDataUpdate();
                countFetchSuccess(DIRECT_SOURCE, ads.size());
            }
        };

        recommendedAppsStatus.put(DIRECT_SOURCE, AdStatus.LOADING);
        directNetwork.getAppWallCPIAds(context, fetchContinuation);
    }

    /**
     * Returns null when the rating string is missing or not a number; a rating of "3.87" gives
     * 38.7, rounded to 39, so 3.9.
     */
    private RecommendedApp getRecommendedAppFromDirectCpiAd(CpiAd ad) {
        float rating;
        try {
            rating = Float.parseFloat(ad.getRating());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        rating = Math.round(rating * 10f) / 10f;
        return new RecommendedApp(ad.getName(), ad.getPrimaryImageUrl(), ad.getPackageID(), rating, DIRECT_SOURCE, ad.getTrackingLink(), ad);
    }

    /**
     * Registration runs on a background thread and is skipped while no Mobvista load has provided
     * a handler.
     */
    public void registerViewWithMobvista(final View view, final Campaign campaign) {
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                if (mobvistaAdHandler != null) {
                    mobvistaAdHandler.registerView(view, campaign);
                }
            }
        });
    }

    /**
     * Mobvista clicks are only counted here; direct clicks go to DirectCpiAdsManager and are then
     * counted, but only when an application context exists. Other sources are ignored.
     */
    @Override
    public void onInstallClicked(Activity activity, RecommendedApp app) {
        if (app.getSource().equals(MOBVISTA_SOURCE)) {
            countClick(app);
        }
        else if (app.getSource().equals(DIRECT_SOURCE)) {
            final Context context = ContextUtils.getApplicationContext();
            if (context != null) {
                handleDirectAdClick(activity, app);
            }
        }
    }

    private void handleDirectAdClick(Activity activity, RecommendedApp app) {
        DirectCpiAdsManager.handleClick(activity, app.getCpiAd(), 5);
        countClick(app);
    }

    /**
     * True for any variant above zero of this experiment.
     */
    public boolean isInRecommendedAppsExperiment() {
        return ExperimentManager.getExperimentVariant("browser_recommended_apps_ff") > 0;
    }

    public void countOpportunity() {
        CounterClient.count(TrackingStrings.OPPORTUNITY, TrackingStrings.HOMEPAGE_RECOMMENDED_APPS);
    }

    public void countImpression(int appCount) {
        CounterClient.count(TrackingStrings.HOMEPAGE_RECOMMENDED_APPS.value(), TrackingStrings.IMPRESSION.value(),
                Integer.toString(appCount));
    }

    /**
     * The AdEventsManager event is recorded only when an application context exists; the counter
     * is sent in every case.
     */
    private void countClick(RecommendedApp app) {
        Context context = ContextUtils.getApplicationContext();
        if (context != null) {
            int source = getSourceForAdImpressionsEvents(app.getSource());
            AdEventsManager.getInstance().addEvent(context, 2, source, 3, 14);
        }
        CounterClient.count(TrackingStrings.HOMEPAGE_RECOMMENDED_APPS.value(), TrackingStrings.CLICK.value(),
                app.getSource(), app.getPackageId());
    }

    /**
     * Same reporting as countClick, except that the first event argument is 1 instead of 2.
     */
    public void countView(RecommendedApp app) {
        Context context = ContextUtils.getApplicationContext();
        if (context != null) {
            int source = getSourceForAdImpressionsEvents(app.getSource());
            AdEventsManager.getInstance().addEvent(context, 1, source, 3, 14);
        }
        CounterClient.count(TrackingStrings.HOMEPAGE_RECOMMENDED_APPS.value(), TrackingStrings.VIEW.value(),
                app.getSource(), app.getPackageId());
    }

    public void countNotEnoughApps() {
        CounterClient.count(TrackingStrings.HOMEPAGE_RECOMMENDED_APPS, TrackingStrings.NOT_ENOUGH_APPS);
    }

    private void countFetchSuccess(String source, int count) {
        CounterClient.count(TrackingStrings.HOMEPAGE_RECOMMENDED_APPS.value(), TrackingStrings.FETCH_SUCCESS.value(),
                source, Integer.toString(count));
    }

    private void countFetchFailure(String source, String errorMessage) {
        CounterClient.count(TrackingStrings.HOMEPAGE_RECOMMENDED_APPS.value(), TrackingStrings.FETCH_FAILURE.value(),
                source, errorMessage);
    }

    /**
     * Maps a source string to the numeric source passed to AdEventsManager; every source other
     * than Mobvista, including the direct one, maps to 2.
     */
    private int getSourceForAdImpressionsEvents(String source) {
        return source.equals(MOBVISTA_SOURCE) ? 6 : 2;
    }

    /**
     * Called after each successful fetch from either source, including empty ones, but not after a
     * Mobvista error.
     */
    public interface RecommendedAppsDataObserver {
        void onRecommendedAppsUpdated();
    }
}
