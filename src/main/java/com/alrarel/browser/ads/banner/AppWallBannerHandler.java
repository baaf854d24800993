/*
 * Supplies the app-wall banner for the waterfall: getView inflates a fixed layout and records a
 * view and a fill, and onClick opens an app wall from one of two networks. Each method that picks
 * a network applies the same test: the "browser_avazu_appwall" experiment variant is above zero
 * and AvazuNetwork has initialized. So the view, click and source reports name the same network as
 * long as that state does not change between calls. The handler keeps no state beyond what
 * BaseBannerHandler holds, and each method does nothing or returns empty once the activity has
 * been collected.
 */
package com.alrarel.browser.ads.banner;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.ads.networks.AvazuNetwork;
import com.alrarel.browser.ads.networks.MobvistaNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.BannerAdClickEvent;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class AppWallBannerHandler extends BaseBannerHandler {

    public AppWallBannerHandler(WeakReference<AlraRelBrowserActivity> activityReference,
                                int placement,
                                String waterfallTag) {
        super(activityReference, placement, waterfallTag);
    }

    /**
     * Counts the click twice, once with a short key pair and once with a longer key list that
     * carries the current tab URL. It then reports to the attribution helper, logs an ad event,
     * opens the chosen app wall and posts BannerAdClickEvent on the default bus; with no live
     * activity nothing happens.
     */
    public void onClick(View v) {
        Optional<AlraRelBrowserActivity> optCompatActivity = getActivity();
        if (optCompatActivity.isPresent()) {
            AlraRelBrowserActivity activity = optCompatActivity.get();
            CounterClient.count(TrackingStrings.APP_WALL_BANNER, TrackingStrings.CLICK);
            CounterClient.count(TrackingStrings.BANNER.value(), TrackingStrings.CLICK.value(),
                    TrackingStrings.APP_WALL.value(), activity.getCurrentTabUrl());
            ThirdPartyAttributionHelper.trackAppWallClick();
            // Same network test as getView and getBannerSource; the third argument here (10 or 6)
            // matches the adType getView logs for the same network, while the first argument is 2
            // instead of getView's 1.
            if (ExperimentManager.getExperimentVariant("browser_avazu_appwall") > 0 && AvazuNetwork.didInitializeSuccessfully()) {
                AdEventsManager.getInstance().addEvent(activity,
                        2,
                        10,
                        3, getPlacement());
                AvazuNetwork.showAppWall(activity);
            } else {
                AdEventsManager.getInstance().addEvent(activity,
                        2,
                        6,
                        3, getPlacement());
                final MobvistaNetwork mobvistaNetwork = MobvistaNetwork.getInstance(activity);
                mobvistaNetwork.showAppWall(activity);
            }
            EventBus.getDefault().post(new BannerAdClickEvent());
        }
    }

    /**
     * Left empty because the layout is inflated fresh in getView and both networks are reached
     * through their own static accessors; handleAsyncLoad still calls it first.
     */
    public void initialize() {
        // nothing to do
    }

    @Override
    @SuppressLint("InflateParams")
    public Optional<View> getView() {
        Optional<AlraRelBrowserActivity> optCompatActivity = getActivity();
        if (!optCompatActivity.isPresent()) {
            return Optional.empty();
        }

        final LayoutInflater inflater = LayoutInflater.from(optCompatActivity.get());
        // With a null parent the root's layout attributes are not applied here, and the caller
        // must attach the view to a container itself.
        final View bannerView = inflater.inflate(R.layout.app_wall_banner, null);

        int adType;
        String mediationLabel;

        CounterClient.count(TrackingStrings.APP_WALL_BANNER, TrackingStrings.VIEW);

        if (ExperimentManager.getExperimentVariant("browser_avazu_appwall") > 0 && AvazuNetwork.didInitializeSuccessfully()) {
            adType = 10;
            mediationLabel = TrackingStrings.AVAZU_APP_WALL.value();
        } else {
            adType = 6;
            mediationLabel = TrackingStrings.MOBVISTA_APP_WALL.value();
        }

        // Logged on every getView call, so each inflated banner counts as one view event and one
        // fill carrying the chosen network's label and this handler's waterfall tag.
        AdEventsManager.getInstance().addEvent(optCompatActivity.get(),
                1,
                adType,
                3, getPlacement());
        CounterClient.count(
                TrackingStrings.FILL_RATE.value(), TrackingStrings.BANNER_AD.value(), TrackingStrings.FILL.value(),
                mediationLabel, getWaterfallTag());
        return Optional.of(bannerView);
    }

    /**
     * Needs only a live activity; network readiness is not checked because the click path falls
     * back to MobvistaNetwork whenever the Avazu test fails.
     */
    public boolean canShow() {
        return getActivity().isPresent();
    }

    @Override
    public BannerTypeDetails.BannerType getBannerType(){
        return BannerTypeDetails.BannerType.APP_WALL;
    }

    @Override
    public String getBannerSource(){
        int variant;
        String source;
        // Returns "Avazu" or "Mobvista" by the same variant-and-initialized test that getView and
        // onClick use.
        variant = ExperimentManager.getExperimentVariant("browser_avazu_appwall");
        if (variant > 0 && AvazuNetwork.didInitializeSuccessfully()) {
            source = "Avazu";
        } else {
            source = "Mobvista";
        }
        return source;
    }
}
