package com.alrarel.browser.ads.networks;

import android.content.Context;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.ads.AdLocation;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.MobvistaConfiguredEvent;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.MvWallHandler;

import java.util.List;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

/**
 * The Mobvista network: recommended-app (CPI) campaigns for the home page and the app wall
 * banner's wall. Ready once created, on first use.
 */
public class MobvistaNetwork {
    private static final String TAG = MobvistaNetwork.class.getSimpleName();

    public static final String AD_SOURCE_MOBVISTA = "mobvista";

    private static final int HOMEPAGE_CPI_AD_COUNT = 10;

    private static final String HOMEPAGE_CPI_UNIT_ID = "YOUR_MOBVISTA_HOMEPAGE_UNIT_ID";
    private static final String APP_WALL_UNIT_ID = "YOUR_MOBVISTA_APP_WALL_UNIT_ID";

    private static volatile MobvistaNetwork instance;

    /**
     * Told of the campaigns of one home page fetch, with the handler that must register their
     * views, or of the error.
     */
    public interface MobvistaCpiAdsFetchListener {
        void onAdsLoaded(List<Campaign> campaigns, MvNativeHandler adHandler);

        void onError(String error);
    }

    private MobvistaNetwork() {
        EventBus.getDefault().post(new MobvistaConfiguredEvent());
    }

    public static MobvistaNetwork getInstance(Context context) {
        if (instance == null) {
            synchronized (MobvistaNetwork.class) {
                if (instance == null) {
                    instance = new MobvistaNetwork();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the home page's CPI campaigns; the listener gets them with their handler, or the
     * error. Each fetch is counted as an opportunity, and filled or not.
     */
    public void fetchHomePageCpiAds(Context context, final MobvistaCpiAdsFetchListener listener) {
        CounterClient.count(TrackingStrings.OPPORTUNITY.value(), AdLocation.HOMEPAGE_CPI.value(), AD_SOURCE_MOBVISTA);
        MvNativeHandler handler = new MvNativeHandler(context, HOMEPAGE_CPI_UNIT_ID);
        handler.setAdListener(new MvNativeHandler.AdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, MvNativeHandler adHandler) {
                AdController.fireFillRateCounter(!campaigns.isEmpty(), AdLocation.HOMEPAGE_CPI, AD_SOURCE_MOBVISTA);
                listener.onAdsLoaded(campaigns, adHandler);
            }

            @Override
            public void onAdLoadError(String error) {
                Log.w(TAG, "Home page CPI ads failed: " + error);
                AdController.fireFillRateCounter(false, AdLocation.HOMEPAGE_CPI, AD_SOURCE_MOBVISTA);
                listener.onError(error);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                // the click is counted by the view's owner
            }
        });
        handler.load(HOMEPAGE_CPI_AD_COUNT);
    }

    /**
     * Opens Mobvista's app wall over the browser.
     */
    public void showAppWall(AlraRelBrowserActivity activity) {
        CounterClient.count(TrackingStrings.OPPORTUNITY.value(), TrackingStrings.APP_WALL.value());
        try {
            MvWallHandler wallHandler = new MvWallHandler(activity, APP_WALL_UNIT_ID);
            wallHandler.startWall();
            CounterClient.count(TrackingStrings.MOBVISTA, TrackingStrings.APP_WALL, TrackingStrings.SHOWN);
            AdController.fireFillRateCounter(true, AdLocation.APP_WALL, AD_SOURCE_MOBVISTA);
        } catch (Exception e) {
            CounterClient.count(TrackingStrings.MOBVISTA, TrackingStrings.APP_WALL, TrackingStrings.ERROR);
            AdController.fireFillRateCounter(false, AdLocation.APP_WALL, AD_SOURCE_MOBVISTA);
        }
    }
}
