/*
 * Loads banner ads through one MoPub view shared by all instances of this handler, and reports
 * each stage to counters. A load enters through handleAsyncLoad, which calls initialize(loader).
 * That method checks an impression cap, then on the UI thread gets or rebuilds the shared view,
 * attaches a new MopubBannerListener carrying the loader and request time, and forces a refresh.
 * The listener's callbacks log view, fill, failure and click events and tell the loader whether
 * the attempt succeeded. Autorefresh is turned off, so the code here requests ads only through
 * forceRefresh, and the view is torn down through a lifecycle listener registered with
 * AdController.
 */
package com.alrarel.browser.ads.banner;

import android.os.StrictMode;
import android.view.View;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.BannerAdClickEvent;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.BrandBoostManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.alrarel.browser.utilities.AlraRelStrictMode;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MoPubBannerAdHandler extends BaseBannerHandler {
    /**
     * One view shared by every instance of this handler. It is created on the first load, again
     * when a load comes from another activity, and reused in between, so a later handler takes
     * over the view and its listener.
     */
    private static Optional<MoPubView> adViewOption = Optional.empty();

    public MoPubBannerAdHandler(WeakReference<AlraRelBrowserActivity> activity, int placement, String waterfallTag) {
        super(activity, placement, waterfallTag);
    }

    /**
     * Counts one opportunity per load attempt, whatever its later outcome; the banner type is
     * lowercased with an English locale, so PROGRAMMATIC_ADS becomes programmatic_ads.
     */
    @Override
    public void handleAsyncLoad(WaterfallBannerLoader loader) {
        initialize(loader);
        CounterClient.count(TrackingStrings.OPPORTUNITY.value(),
                            TrackingStrings.BANNER.value(),
                            getBannerType().name().toLowerCase(Locale.ENGLISH),
                            getWaterfallTag());
    }

    /**
     * Does nothing, because the setup needs a loader and lives in the overload below.
     */
    @Override
    public void initialize() {
        // no-op
    }

    /**
     * If the activity reference is gone, nothing happens and the loader gets neither a success nor
     * a failure callback.
     */
    public void initialize(final WaterfallBannerLoader loader) {
        Optional<AlraRelBrowserActivity> activityOption = getActivity();
        if (activityOption.isPresent()) {
            final AlraRelBrowserActivity activity = activityOption.get();
            // The cap check runs on the calling thread before the request is posted, and the
            // request is still posted afterwards.
            pauseProgrammaticAdsIfImpressionCapReached(activity);

            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Disk reads and writes are allowed in this block, where creating the view can
                    // call the blocking keyword generator; the saved policy is set back once the
                    // request is logged.
                    StrictMode.ThreadPolicy oldPolicy = AlraRelStrictMode.enableDiskRW();
                    Optional<MoPubView> moPubAdViewOption = getAdViewOption(activity);
                    if (moPubAdViewOption.isPresent()) {
                        MoPubView adView = moPubAdViewOption.get();
                        // The same timestamp goes into the listener and the request counter, so
                        // the request, loaded and failure events of one attempt share it.
                        long requestTime = Clock.getInstance().getTime();
                        // Replaces whatever listener an earlier handler left on the shared view,
                        // so callbacks from this refresh reach this loader.
                        adView.setBannerAdListener(new MopubBannerListener(activity, loader, requestTime));
                        adView.forceRefresh();
                        CounterClient.count(TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                                            TrackingStrings.REQUEST.value(),
                                            getAdUnitId(), Long.toString(requestTime));
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                }
            });
        }
    }

    /**
     * Returns the shared view, creating a new one when none exists or when the existing view's
     * context is a different activity instance, for example after the activity was recreated.
     */
    private Optional<MoPubView> getAdViewOption(AlraRelBrowserActivity activity) {
        if (!adViewOption.isPresent() || adViewOption.get().getContext() != activity) {
            createAdView(activity);
        }

        // The unit is switched only when both IDs are non-blank and differ. For example, a view on
        // unit A gets unit B when a brand experience now asks for B, but a blank configured ID
        // leaves A in place.
        String currentAdUnitId = adViewOption.get().getAdUnitId();
        String activityAdUnitId = getAdUnitId();
        if (!StringUtils.isBlank(currentAdUnitId)
                && !StringUtils.isBlank(activityAdUnitId)
                && !currentAdUnitId.equals(activityAdUnitId)) {
            adViewOption.get().setAdUnitId(activityAdUnitId);
        }
        return adViewOption;
    }

    /**
     * Binds the view to this activity with the current ad unit and keywords, and turns off
     * autorefresh so ads come only from forceRefresh. It then registers the teardown listener and
     * publishes the view as the shared one.
     */
    private void createAdView(AlraRelBrowserActivity activity) {
        MoPubView moPubAdView = new MoPubView(activity);
        moPubAdView.setAdUnitId(getAdUnitId());
        moPubAdView.setKeywords(MoPubNetwork.generateMopubKeywordsBlocking());
        moPubAdView.setAutorefreshEnabled(false);
        AdController.getInstance().registerBannerViewLifecycleListener(new MoPubBannerViewLifecycleListener(moPubAdView));
        adViewOption = Optional.of(moPubAdView);
    }

    /**
     * The view returned may have been built by another instance of this handler.
     */
    @Override
    public Optional<? extends View> getView() {
        return adViewOption;
    }

    @Override
    public boolean canShow() {
        return adViewOption.isPresent();
    }

    @Override
    public boolean registerClickHandler() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public BannerTypeDetails.BannerType getBannerType() {
        return BannerTypeDetails.BannerType.PROGRAMMATIC_ADS;
    }

    @Override
    public String getBannerSource() {
        return "MoPub";
    }

    /**
     * While a brand experience is active, the brand banner unit from preferences is used;
     * otherwise the configured placement ID is used.
     */
    private String getAdUnitId() {
        return BrandBoostManager.getInstance().isBrandExperienceActive() ?
                PreferencesManager.getBeaconBrandBannerAdUnitId() : AdConfigurationManager.getMopubBannerPlacementId();
    }

    /**
     * Experiment variant 0 turns the cap off. Otherwise, once the stored impression count for
     * programmatic banners reaches the configured cap (for example 20 impressions with a cap of
     * 20), the reached flag is saved, the event is counted with the user ID, and the activity
     * restarts banner loading.
     */
    private void pauseProgrammaticAdsIfImpressionCapReached(final AlraRelBrowserActivity activity) {
        int adExperiment = ExperimentManager.getExperimentVariant("banner_adserver_impression_cap");
        if (adExperiment == 0) {
            return;
        }
        int impressions = BannerAdHelper.getInstance(activity).getBannerTypeDetails(getBannerType()).getImpressions();
        int cap = AdConfigurationManager.getBannerAdServerImpressionCap();
        if (impressions >= cap) {
            PreferencesManager.setAdServerBannerImpressionCapReached(true);
            CounterClient.count(TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                                TrackingStrings.MAX_IMPRESSIONS.value(),
                                UserIdHelper.getUserId());
            activity.restartBannerAdLoading();
        }
    }

    /**
     * Callback object for a single request. It keeps the activity, loader and request time
     * captured when the request was sent, so each outcome is reported against that attempt.
     */
    private class MopubBannerListener implements MoPubView.BannerAdListener {
        private AlraRelBrowserActivity activity;
        private WaterfallBannerLoader loader;
        private long requestTime;

        MopubBannerListener(AlraRelBrowserActivity activity, WaterfallBannerLoader loader, long requestTime) {
            this.activity = activity;
            this.loader = loader;
            this.requestTime = requestTime;
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            // count view
            CounterClient.count(TrackingStrings.BANNER_AD.value(),
                                TrackingStrings.VIEW.value(),
                                "",
                                TrackingStrings.MOPUB_AD.value(),
                                banner.getAdUnitId());

            AdEventsManager.getInstance().addEvent(activity, 1,
                                                   9, 1,
                                                   getPlacement());

            CounterClient.count(TrackingStrings.FILL_RATE.value(),
                                TrackingStrings.BANNER_AD.value(),
                                TrackingStrings.FILL.value(),
                                TrackingStrings.MOPUB_AD.value(),
                                getWaterfallTag());

            // The loaded event carries both the request time and the load time, so the latency of
            // the attempt can be worked out from the two.
            long currentTime = Clock.getInstance().getTime();
            CounterClient.count(TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                                TrackingStrings.LOADED.value(),
                                banner.getAdUnitId(),
                                Long.toString(requestTime),
                                Long.toString(currentTime));
            // The loader may be null; in that case the counts above are still recorded, but no
            // waterfall is notified.
            if (loader != null) {
                loader.onAsyncLoadSuccess(MoPubBannerAdHandler.this, banner.getAdUnitId(), requestTime);
            }
        }

        /**
         * Reports the failure three ways (error code, no-fill rate, and lifecycle with request
         * time) before telling the loader the attempt failed.
         */
        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // count error
            CounterClient.count(TrackingStrings.BANNER_AD.value(),
                                TrackingStrings.ERROR.value(),
                                errorCode.name(),
                                TrackingStrings.MOPUB_AD.value(),
                                banner.getAdUnitId());

            CounterClient.count(TrackingStrings.FILL_RATE.value(),
                                TrackingStrings.BANNER_AD.value(),
                                TrackingStrings.NO_FILL.value(),
                                TrackingStrings.MOPUB_AD.value(),
                                getWaterfallTag());

            CounterClient.count(TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                                TrackingStrings.FAILURE.value(),
                                banner.getAdUnitId(),
                                Long.toString(requestTime),
                                errorCode.name());
            if (loader != null) {
                loader.onAsyncLoadFailed();
            }
        }

        /**
         * Marks the ad as clicked on AdController and logs the click under both the banner-ad and
         * banner counters, the latter with the current tab URL. It then tracks third-party
         * attribution, records a profiling event and posts a BannerAdClickEvent.
         */
        @Override
        public void onBannerClicked(MoPubView banner) {
            AdController.getInstance().setAdClicked();
            // count click
            CounterClient.count(TrackingStrings.BANNER_AD.value(),
                                TrackingStrings.CLICK.value(),
                                "",
                                TrackingStrings.MOPUB_AD.value(),
                                banner.getAdUnitId());
            CounterClient.count(TrackingStrings.BANNER.value(),
                                TrackingStrings.CLICK.value(),
                                TrackingStrings.MOPUB_AD.value(),
                                activity.getCurrentTabUrl());

            ThirdPartyAttributionHelper.trackMoPubClick();
            AdEventsManager.getInstance().addEvent(activity, 2,
                                                   9, 1,
                                                   getPlacement());
            EventBus.getDefault().post(new BannerAdClickEvent());
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
        }
    }

    /**
     * The class is static and holds only a weak reference, so the listener registered with
     * AdController does not by itself keep the view alive.
     */
    private static class MoPubBannerViewLifecycleListener extends BannerViewLifecycleListener {
        WeakReference<MoPubView> moPubViewWeakReference;

        private MoPubBannerViewLifecycleListener(MoPubView moPubView) {
            moPubViewWeakReference = new WeakReference<>(moPubView);
        }

        @Override
        public void destroy() {
            final MoPubView moPubView = moPubViewWeakReference.get();
            // If the view has already been collected, neither the view's destroy nor the base
            // teardown runs.
            if (moPubView != null) {
                moPubView.destroy();
                super.destroy();
            }
        }

        @Override
        public void resume() {
            // no-op for MoPub
        }

        @Override
        public void pause() {
            // no-op for MoPub
        }
    }
}
