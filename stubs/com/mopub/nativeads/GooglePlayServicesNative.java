// Stand-in for MoPub's Google (AdMob) native mediation adapter, which needs the Google Mobile Ads SDK
// that can't be had here. Only its ad type, which the app's renderer tells apart from MoPub's own.
package com.mopub.nativeads;

import android.view.View;

public class GooglePlayServicesNative {

    public static class GooglePlayServicesNativeAd extends BaseNativeAd {
        private final String title;
        private final String text;
        private final String callToAction;

        public GooglePlayServicesNativeAd(String title, String text, String callToAction) {
            this.title = title;
            this.text = text;
            this.callToAction = callToAction;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getCallToAction() {
            return callToAction;
        }

        @Override
        public void prepare(View view) {
            notifyAdImpressed();
        }

        @Override
        public void clear(View view) {}

        @Override
        public void destroy() {
            invalidate();
        }
    }
}
