/*
 * Runs the banner rotation for the browser activity: it builds an ordered list of banner types,
 * gives a new WaterfallBannerLoader that list on each load, and reposts itself every 30 seconds on
 * a shared Handler. The order comes from a list rotated one step per load, or from a ratio sort
 * when the "banner_type_configurable_ratios_ff" variant is 1. The ratio sort ranks types by how
 * far their impression count lags their configured percentage of the day's total. Counts live in
 * BannerTypeDetails objects and in preferences; they reset when the stored date string differs
 * from today's, and only saveImpressionCounts writes them back. restartAdLoading starts the cycle
 * and registers for branded-boost events that restart it, and stopAdLoading clears pending loads
 * and unregisters.
 */
package com.alrarel.browser.ads.banner;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.BrandedBoostDeactivatedEvent;
import com.alrarel.browser.events.BrandedBoostRedeemableEvent;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BannerAdHelper {

    /**
     * Process-wide singleton; it holds the activity from the first getInstance call only through a
     * weak reference.
     */
    private static volatile BannerAdHelper instance = null;
    /**
     * Shared by every posted reload and created lazily, so it binds to the looper of whichever
     * thread first calls getHandler; removeCallbacksAndMessages(null) on it drops every pending
     * reload at once.
     */
    private static volatile Handler handler;
    private static final long AD_RETRY_WAIT_MILLIS = 30000L;

    private WeakReference<AlraRelBrowserActivity> activityReference;
    /**
     * Order in which a non-ratio load tries banner types; rotated by one after each such load.
     */
    private List<BannerTypeContainer> waterWheelBannerTypeContainers;
    /**
     * Only stored here; getBannerVisibility is package-private, so only same-package code reads it
     * back.
     */
    private int bannerVisibility;
    private HashMap<BannerTypeDetails.BannerType, BannerTypeDetails> bannerTypesDetails;
    /**
     * Today's total across all types, the base that recomputeRequiredImpressions applies each
     * ratio to.
     */
    private int totalImpressions;

    private BannerAdHelper(AlraRelBrowserActivity activity){
        this.activityReference = new WeakReference<>(activity);
        initWaterWheelBannerTypeContainers();
        initBannerTypesDetails();
    }

    /**
     * Double-checked locking on the volatile field; the activity argument is used only by the
     * first call, and later calls get the existing helper whatever activity they pass.
     */
    public static BannerAdHelper getInstance(AlraRelBrowserActivity activity){
        if (instance == null){
            synchronized (BannerAdHelper.class){
                if (instance == null){
                    instance = new BannerAdHelper(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Wraps one banner type and its handler classes, tried in the given order, into a container;
     * here every call passes a single class, so each waterfall has one handler per type.
     */
    @SafeVarargs
    private static BannerTypeContainer getBannerTypeContainer(BannerTypeDetails.BannerType type, Class<? extends BaseBannerHandler>... waterfallBannerHandlers) {
        List<Class<? extends BaseBannerHandler>> waterfallList = new ArrayList<>();
        Collections.addAll(waterfallList, waterfallBannerHandlers);
        return new BannerTypeContainer(type, waterfallList);
    }

    /**
     * Rebuilt from scratch, which drops any rotation done so far and includes or omits the
     * programmatic entry by the cap flag as it stands now. Example: cap not reached gives
     * [PROGRAMMATIC_ADS, TRENDING_SEARCH_TERM, APP_WALL]; cap reached gives [TRENDING_SEARCH_TERM,
     * APP_WALL].
     */
    private void initWaterWheelBannerTypeContainers() {
        this.waterWheelBannerTypeContainers = new ArrayList<>();

        BannerTypeContainer programmaticAdTypeContainers = getBannerTypeContainer(BannerTypeDetails.BannerType.PROGRAMMATIC_ADS, MoPubBannerAdHandler.class);
        // The above container should be added only if the banner impression cap numbers have not been reached. So, check this.
        if(!PreferencesManager.getAdServerBannerImpressionCapReached()) {
            this.waterWheelBannerTypeContainers.add(programmaticAdTypeContainers);
        }

        BannerTypeContainer searchAdTypeContainers = getBannerTypeContainer(BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM,
                TrendingSearchBannerHandler.class);
        this.waterWheelBannerTypeContainers.add(searchAdTypeContainers);

        BannerTypeContainer appWallContainer = getBannerTypeContainer(BannerTypeDetails.BannerType.APP_WALL,
                AppWallBannerHandler.class);
        this.waterWheelBannerTypeContainers.add(appWallContainer);

    }

    /**
     * Loads once now and schedules the next load 30 seconds later; each delayed load schedules
     * another, so the cycle runs until the handler is cleared or the activity or target is
     * collected.
     */
    private void loadAdRepeatedly(AlraRelBrowserActivity activity, ViewGroup target, int placement) {
        loadAd(activity, target, placement);
        postDelayedAd(activity, target, placement);
    }

    private void loadAd(AlraRelBrowserActivity activity, ViewGroup target, int placement) {
        CounterClient.count(TrackingStrings.BANNER, TrackingStrings.WATERFALL, TrackingStrings.START);
        List<BannerTypeContainer> bannerTypeContainers;
        // Rotating branch example: with [A, B, C] this load uses [A, B, C] and rotate by 1 leaves
        // [C, A, B], so the next load starts with C, the one after with B, then A again.
        if (shouldUseBannerRatios()) {
            bannerTypeContainers = getBannerTypeContainerForRatios();
        }else {
            // Load from a copy, then rotate the shared list so the next load starts with another banner type.
            bannerTypeContainers = new ArrayList<>(waterWheelBannerTypeContainers);
            Collections.rotate(waterWheelBannerTypeContainers, 1);
        }

        // A new loader per load, so each load walks its own snapshot of the order.
        final WaterfallBannerLoader bannerLoader = new WaterfallBannerLoader(activity, placement, bannerTypeContainers);
        bannerLoader.loadBannerInto(target);
    }

    private static Handler getHandler() {
        if (handler == null) {
            synchronized (BannerAdHelper.class) {
                if (handler == null) {
                    handler = new Handler();
                }
            }
        }
        return handler;
    }

    /**
     * The runnable captures only weak references, so a pending reload does not keep the activity
     * or the banner container alive.
     */
    private void postDelayedAd(AlraRelBrowserActivity activity, ViewGroup target, final int placement) {
        final WeakReference<AlraRelBrowserActivity> activityReference =
                new WeakReference<>(activity);
        final WeakReference<ViewGroup> bannerLocation =
                new WeakReference<>(target);
        getHandler().postDelayed(new Runnable() {
            public void run() {
                handleDelayedLoad(activityReference, bannerLocation, placement);
            }
        }, AD_RETRY_WAIT_MILLIS);
    }

    /**
     * Ends the chain when either reference was cleared, because no further post is made.
     */
    private void handleDelayedLoad(WeakReference<AlraRelBrowserActivity> activityReference,
                                   WeakReference<ViewGroup> target,
                                   int placement) {
        AlraRelBrowserActivity activity = activityReference.get();
        ViewGroup vg = target.get();
        if (null != activity && null != vg) {
            loadAd(activity, vg, placement);
            postDelayedAd(activity, vg, placement);
        }
    }

    /**
     * Drops pending reloads and unregisters so branded-boost events no longer restart loading;
     * impression counts are not saved here, saveImpressionCounts must be called for that.
     */
    public void stopAdLoading() {
        // remove any outstanding messages from the handler
        getHandler().removeCallbacksAndMessages(null);

        final EventBus bus = EventBus.getDefault();
        if(bus.isRegistered(this)){
            bus.unregister(this);
        }
    }

    /**
     * Clears pending reloads first, so calling it twice does not leave two cycles running; then
     * the order list is rebuilt, the first load runs immediately, and bus registration happens
     * only if it is not already in place.
     */
    public void restartAdLoading(AlraRelBrowserActivity activity, ViewGroup target, int placement) {
        getHandler().removeCallbacksAndMessages(null);

        // reset banner waterfall list
        initWaterWheelBannerTypeContainers();

        loadAdRepeatedly(activity, target, placement);

        final EventBus bus = EventBus.getDefault();
        if(!bus.isRegistered(this)) {
            bus.register(this);
        }
    }

    /**
     * Restarts only while the activity from the first getInstance call is alive and reports a
     * banner view; that view is cast to ViewGroup and becomes the new target.
     */
    private void reInitAndRestartAdLoading(int placement) {
        AlraRelBrowserActivity activity = activityReference.get();
        if (activity != null) {
            Optional<View> optionalBanner = activity.getBannerAd();
            if (optionalBanner.isPresent()) {
                stopAdLoading();
                ViewGroup vg = (ViewGroup) optionalBanner.get();
                restartAdLoading(activity, vg, placement);
            }
        }
    }

    /**
     * Delivered on the main thread; both branded-boost events restart loading with placement 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrandBoostDeactivated(BrandedBoostDeactivatedEvent event) {
        reInitAndRestartAdLoading(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrandBoostRedeemable(BrandedBoostRedeemableEvent event) {
        reInitAndRestartAdLoading(1);
    }

    public void setBannerVisibility(int visibility){
        bannerVisibility = visibility;
    }

    int getBannerVisibility(){
        return bannerVisibility;
    }

    /**
     * Checked on every load, so the variant can switch between ratio order and rotation from one
     * load to the next.
     */
    private boolean shouldUseBannerRatios(){
        return ExperimentManager.getExperimentVariant("banner_type_configurable_ratios_ff") == 1;
    }

    /**
     * Recomputes each type's required count against the current total, drops the programmatic type
     * while its cap flag is set, and sorts the rest with the most-behind type first. Example:
     * total 100, ratios 50/30/20 and impressions 40/35/10 give required 10, -5 and 10, so the
     * order is the 50-ratio type, the 20-ratio type, then the -5 type.
     */
    private List<BannerTypeContainer> getBannerTypeContainerForRatios(){
        List<BannerTypeContainer> bannerTypeContainers = new ArrayList<>();
        List<BannerTypeDetails> bannerTypeDetailsList = new ArrayList<>();
        // HashMap iteration order is unspecified, but the sort below fixes the order except
        // between types whose required counts and ratios are both equal.
        Iterator typeIter = bannerTypesDetails.entrySet().iterator();
        while(typeIter.hasNext()){
            Map.Entry<BannerTypeDetails.BannerType, BannerTypeDetails> bannerTypeDetailsEntry = (Map.Entry)typeIter.next();
            BannerTypeDetails.BannerType bannerType = bannerTypeDetailsEntry.getKey();

            if(bannerType.equals(BannerTypeDetails.BannerType.PROGRAMMATIC_ADS) && PreferencesManager.getAdServerBannerImpressionCapReached()){
                continue;
            }

            BannerTypeDetails bannerTypeDetails = bannerTypeDetailsEntry.getValue();
            // Overwrites requiredImpressions on the shared BannerTypeDetails, so
            // getBannerTypeDetails later returns these values.
            bannerTypeDetails.recomputeRequiredImpressions(totalImpressions);
            bannerTypeDetailsList.add(bannerTypeDetails);
        }

        List<BannerTypeDetails> sortedBannerTypeDetailsList = sortOnRequiredImpressions(bannerTypeDetailsList);

        for(BannerTypeDetails bannerTypeDetails: sortedBannerTypeDetailsList){
            BannerTypeContainer bannerTypeContainer = getBannerTypeContainer(bannerTypeDetails.getType(), bannerTypeDetails.getHandlerClass());
            bannerTypeContainers.add(bannerTypeContainer);
        }
        return bannerTypeContainers;
    }

    private List<BannerTypeDetails> sortOnRequiredImpressions(List<BannerTypeDetails> bannerTypeDetailsList) {
        // Sorts in place and returns the same list.
        Collections.sort(bannerTypeDetailsList, new BannerTypeDetails.BannerDetailsWaterfallComparator());
        return bannerTypeDetailsList;
    }

    /**
     * Runs the date check first so a previous day's counts are zeroed in preferences before they
     * are read back; bannerTypesDetails is still null at that point, so only preferences and
     * totalImpressions are reset. Each type's ratio is read from AdConfigurationManager once,
     * here.
     */
    private void initBannerTypesDetails(){
        checkAndResetImpressionCounts();

        totalImpressions = PreferencesManager.getTotalBannerImpressions();
        bannerTypesDetails = new HashMap<>();
        bannerTypesDetails.put(BannerTypeDetails.BannerType.PROGRAMMATIC_ADS, new BannerTypeDetails(
                    BannerTypeDetails.BannerType.PROGRAMMATIC_ADS,
                    MoPubBannerAdHandler.class,
                    AdConfigurationManager.getBannerTypeRatio(
                            BannerTypeDetails.BannerType.PROGRAMMATIC_ADS),
                    PreferencesManager.getProgrammaticAdsBannerImpressions()));
        bannerTypesDetails.put(BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM, new BannerTypeDetails(
                BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM,
                TrendingSearchBannerHandler.class,
                AdConfigurationManager.getBannerTypeRatio(
                        BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM),
                PreferencesManager.getTrendingSearchTermsBannerImpressions()));
        bannerTypesDetails.put(BannerTypeDetails.BannerType.APP_WALL, new BannerTypeDetails(
                BannerTypeDetails.BannerType.APP_WALL,
                AppWallBannerHandler.class,
                AdConfigurationManager.getBannerTypeRatio(
                        BannerTypeDetails.BannerType.APP_WALL),
                PreferencesManager.getAppWallBannerImpressions()));
    }

    /**
     * Resets first when the day has changed, so the first impression of a new day counts from
     * zero; then it increments the total and the type's own count. Example: moving the total from
     * 9 to 10 sends one report with 10 and the three per-type counts, and the next report fires at
     * 20.
     */
    void countImpression(BannerTypeDetails.BannerType bannerType) {
        checkAndResetImpressionCounts();
        totalImpressions++;

        // A type missing from the map still raises the total but not any per-type count.
        BannerTypeDetails bannerTypeDetails = bannerTypesDetails.get(bannerType);
        if(bannerTypeDetails!=null){
            bannerTypeDetails.incrementImpressions();
        }

        // Report the counts once every 10 banner impressions.
        if(totalImpressions % 10 == 0){
                /*
                count total_banner_impressions:
                    * total_banner_impressions = sum of all banner types numbers
                count programmatic_ads_impressions
                count trending_searches_impressions
                count app_wall_impressions
            */

            CounterClient.count(TrackingStrings.BANNER_RATIOS.value(),
                    Integer.toString(totalImpressions),
                    Integer.toString(bannerTypesDetails.get(BannerTypeDetails.BannerType.PROGRAMMATIC_ADS).getImpressions()),
                    Integer.toString(bannerTypesDetails.get(BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM).getImpressions()),
                    Integer.toString(bannerTypesDetails.get(BannerTypeDetails.BannerType.APP_WALL).getImpressions()));
        }
    }

    /**
     * Compares today's "yyyy/MM/dd" string in the default locale with the stored one; when they
     * differ it stores today's string, zeroes every count and clears the programmatic cap flag.
     */
    private void checkAndResetImpressionCounts(){
        if(shouldResetImpressionCounts()){
            String todayDateString = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
            PreferencesManager.setBannerImperssionCountersLastUpdated(todayDateString);
            resetImpressionCounts();
        }

    }

    /**
     * Any stored value that is not today's string counts as a new day.
     */
    private boolean shouldResetImpressionCounts(){
        String lastUpdatedDate = PreferencesManager.getBannerImperssionCountersLastUpdated();
        String todayDateString = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        return !(todayDateString.equals(lastUpdatedDate));
    }

    /**
     * Clears both preferences and memory; the in-memory map is skipped while it does not exist
     * yet, as during construction.
     */
    private void resetImpressionCounts() {
        // Reset total impressions
        PreferencesManager.setTotalBannerImpressions(0);
        totalImpressions = 0;

        PreferencesManager.setProgrammaticAdsBannerImpressions(0);
        PreferencesManager.setAdServerBannerImpressionCapReached(false);
        PreferencesManager.setTrendingSearchTermsBannerImpressions(0);
        PreferencesManager.setAppWallBannerImpressions(0);
        if(bannerTypesDetails != null){
            bannerTypesDetails.get(BannerTypeDetails.BannerType.PROGRAMMATIC_ADS).setImpressions(0);
            bannerTypesDetails.get(BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM).setImpressions(0);
            bannerTypesDetails.get(BannerTypeDetails.BannerType.APP_WALL).setImpressions(0);
        }

    }

    // Persists the current impression counts to preferences.
    public void saveImpressionCounts(){
        // The total is written unconditionally; each type's count is written only if its details
        // exist.
        PreferencesManager.setTotalBannerImpressions(totalImpressions);

        BannerTypeDetails programmaticAdsDetails = bannerTypesDetails.get(BannerTypeDetails.BannerType.PROGRAMMATIC_ADS);
        if(programmaticAdsDetails != null){
            PreferencesManager.setProgrammaticAdsBannerImpressions(programmaticAdsDetails.getImpressions());
        }

        BannerTypeDetails trendingSearchTermDetails = bannerTypesDetails.get(BannerTypeDetails.BannerType.TRENDING_SEARCH_TERM); // search terms.
        if(trendingSearchTermDetails!=null){
            PreferencesManager.setTrendingSearchTermsBannerImpressions(trendingSearchTermDetails.getImpressions());
        }

        BannerTypeDetails appWallDetails = bannerTypesDetails.get(BannerTypeDetails.BannerType.APP_WALL);
        if(appWallDetails!=null){
            PreferencesManager.setAppWallBannerImpressions(appWallDetails.getImpressions());
        }
    }

    public BannerTypeDetails getBannerTypeDetails(BannerTypeDetails.BannerType type) {
        // Returns the live object, whose requiredImpressions reflects the last ratio computation.
        return bannerTypesDetails.get(type);
    }
}
