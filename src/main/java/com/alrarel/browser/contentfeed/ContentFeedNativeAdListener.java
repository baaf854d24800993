/*
 * Passes each native ad callback on to the card model given at construction: a loaded ad, a
 * failure, or a click URL.
 */
package com.alrarel.browser.contentfeed;

import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.contentfeed.model.NativeAdCardModel;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

public class ContentFeedNativeAdListener implements NativeAdHandler.NativeAdListener {
    private NativeAdCardModel cardModel;

    public ContentFeedNativeAdListener(NativeAdCardModel cardModel) {
        this.cardModel = cardModel;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        cardModel.onNativeAdLoaded(nativeAd);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // The error code is dropped; the model learns only that loading failed.
        cardModel.onNativeAdFailedToLoad();
    }

    @Override
    public void onNativeClick(String url) {
        cardModel.onNativeAdClicked(url);
    }
}
