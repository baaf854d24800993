package com.alrarel.browser.ads.nativeads;

import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.content_public.browser.LoadUrlParams;

public class NativeAdHandler {
    private static final String PREMIUM_LARGE_AD_UNIT_ID = "YOUR_PREMIUM_LARGE_AD_UNIT_ID";
    private static final String PREMIUM_SMALL_AD_UNIT_ID = "YOUR_PREMIUM_SMALL_AD_UNIT_ID";

    /**
     * Any variant above zero turns premium ads on. A variant of zero or below leaves them off.
     */
    public static boolean shouldShowPremiumDisplayAds() {
        return ExperimentManager.getExperimentVariant("premium_display_ads_ff") > 0;
    }

    public static String getPremiumLargeAdUnitId() {
        return PREMIUM_LARGE_AD_UNIT_ID;
    }

    public static String getPremiumSmallAdUnitId() {
        return PREMIUM_SMALL_AD_UNIT_ID;
    }

    /**
     * Counts the load as soon as the request is scheduled, before it is actually sent. The
     * listener may be null. Results arrive through MopubNativeAdResponseListener.
     */
    public static void loadAd(
            String location,
            NativeAdListener listener,
            String type,
            final int position,
            String adUnitId,
            final ViewBinder viewBinder
    ) {
        NativeAdListeners.MopubNativeAdResponseListener responseListener = new NativeAdListeners.MopubNativeAdResponseListener(location, type, listener, position);

        final MoPubNative mp = new MoPubNative( ContextUtils.getApplicationContext(), adUnitId, responseListener);
        // Renderers are registered before the request is made, so a returned ad can always be
        // rendered.
        setupAdRenderers(mp, viewBinder, listener);

        // Building the keywords blocks, so both that step and the request run off the calling
        // thread.
        ThreadManager.runOnBgThread(() -> {
            String mopubKeywords = MoPubNetwork.generateMopubKeywordsBlocking();

            RequestParameters requestParameters = new RequestParameters.Builder()
                    .keywords(mopubKeywords)
                    .build();
            mp.makeRequest(requestParameters);
        });

        CounterClient.count(TrackingStrings.LOAD.value(), location, TrackingStrings.MOPUB_AD.value(), type);
    }

    private static void setupAdRenderers(final MoPubNative moPubNative,
                                         ViewBinder viewBinder,
                                         NativeAdHandler.NativeAdListener listener) {
        final AlraRelStaticNativeAdRenderer adRenderer = new AlraRelStaticNativeAdRenderer(
                viewBinder,
                listener
        );

        final GooglePlayServicesAdRenderer googlePlayServicesAdRenderer =
                new GooglePlayServicesAdRenderer(viewBinder);

        if (moPubNative != null) {
            moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);
            moPubNative.registerAdRenderer(adRenderer);
        }
    }

    /**
     * The delegate must not be null. The url opens in the current tab.
     */
    public static void handleNativeAdClick(String url, SuggestionsUiDelegate mSuggestionsDelegate) {
        // 0: link page transition; 1: open in the current tab
        LoadUrlParams urlParams = new LoadUrlParams(url, 0);
        mSuggestionsDelegate.getNavigationDelegate().openUrl(1, urlParams);
    }

    public static void countOpportunity(String location, String type, int position) {
        CounterClient.count(TrackingStrings.OPPORTUNITY.value(), location, TrackingStrings.MOPUB_AD.value(), type);
        // Unlike a load, an opportunity also records an ad event for the given position.
        AdEventsManager.getInstance().addEvent(ContextUtils.getApplicationContext(), 6, 9, 1, position);
    }

    /**
     * onNativeClick gets the url after macro filling and scheme rewriting.
     */
    public interface NativeAdListener {
        public void onNativeAdLoaded(NativeAd nativeAd);
        public void onNativeClick(String clickUrl);
        public void onNativeFail(NativeErrorCode errorCode);
    }
}
