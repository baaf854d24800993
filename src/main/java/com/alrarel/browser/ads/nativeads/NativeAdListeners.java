package com.alrarel.browser.ads.nativeads;

import android.view.View;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import org.chromium.base.ContextUtils;

class NativeAdListeners {

    /**
     * Carries location, type and position so every counter and event for this request is tagged
     * with them.
     */
    protected static class MopubNativeAdResponseListener implements MoPubNative.MoPubNativeNetworkListener {
        private String location;
        private String adType;
        private NativeAdHandler.NativeAdListener listener;
        private int position;

        MopubNativeAdResponseListener(String location, String adType, NativeAdHandler.NativeAdListener listener, int position) {
            this.location = location;
            this.adType = adType;
            this.listener = listener;
            this.position = position;
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            // The event listener is attached before the ad reaches the caller, so impressions and
            // clicks from an immediate render are still tracked.
            nativeAd.setMoPubNativeEventListener(new MopubNativeEventListener(this.location, this.adType, position));
            // A null listener still lets the load be counted.
            if (this.listener != null) this.listener.onNativeAdLoaded(nativeAd);
            CounterClient.count(TrackingStrings.LOADED.value(), this.location, TrackingStrings.MOPUB_AD.value(), this.adType);
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
            // The error code name is added as an extra counter field. errorCode must not be null.
            CounterClient.count(TrackingStrings.FAILED_TO_LOAD.value(), this.location, TrackingStrings.MOPUB_AD.value(), this.adType, errorCode.name());
            if (this.listener != null) this.listener.onNativeFail(errorCode);
        }
    }

    /**
     * Records impressions and clicks against the slot position given when the ad was requested.
     */
    protected static class MopubNativeEventListener implements NativeAd.MoPubNativeEventListener {
        private String location;
        private String adType;
        private int position;

        MopubNativeEventListener(String location, String adType, int position) {
            this.location = location;
            this.adType = adType;
            this.position = position;
        }

        @Override
        public void onImpression(View view) {
            AdEventsManager.getInstance().addEvent(ContextUtils.getApplicationContext(), 1, 9, 1, position);
            CounterClient.count(TrackingStrings.IMPRESSION.value(), this.location, TrackingStrings.MOPUB_AD.value(), this.adType);
        }

        @Override
        public void onClick(View view) {
            AdEventsManager.getInstance().addEvent(ContextUtils.getApplicationContext(), 2, 9, 1, position);
            CounterClient.count(TrackingStrings.CLICK.value(), this.location, TrackingStrings.MOPUB_AD.value(), this.adType);
        }
    }
}
