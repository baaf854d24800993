/*
 * Shows a large native ad card in the content feed: the first bind requests an ad and hides the
 * item, and later binds draw the ad already stored on the model. Each request's listener remembers
 * the model that asked, so a result arriving after the holder is rebound goes to that model, not
 * the new one. Failures mark the model unavailable and hide and empty the item.
 */
package com.alrarel.browser.contentfeed.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alrarel.browser.R;
import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.contentfeed.model.LargeNativeAdCardModel;
import com.alrarel.browser.managers.ThreadManager;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class LargeNativeAdCardViewHolder extends ContentCardViewHolder<LargeNativeAdCardModel> {
    /**
     * The model currently bound; the listener compares it with the model it captured to detect
     * that this holder was recycled.
     */
    private LargeNativeAdCardModel cardModel;
    private SuggestionsUiDelegate uiDelegate;

    public LargeNativeAdCardViewHolder(SuggestionsRecyclerView parent, SuggestionsUiDelegate uiDelegate,
                                       UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_large_native_ad_container, parent, uiDelegate, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
    }

    @Override
    protected void tearDown(View itemView) {
        super.tearDown(itemView);
        if(itemView != null){
            ViewGroup itemViewGroup = (ViewGroup) itemView;
            itemViewGroup.removeAllViews();
        }
    }

    @Override
    public void bindViews(LargeNativeAdCardModel cardModel) {
        this.cardModel = cardModel;
        // A model with no outcome yet triggers a request; one marked failed takes neither branch
        // and stays as it is.
        if (cardModel.shouldLoadAd()) {
            requestAd(cardModel);
        } else if (cardModel.isAdAvailable()) {
            displayAd(cardModel.getNativeAd());
        }
    }

    private void requestAd(LargeNativeAdCardModel cardModel){
        // The listener is built after bindViews has set cardModel, because its constructor
        // captures that field as the requesting model.
        NativeAdHandler.loadAd("blended_content",
                new ContentFeedLargeNativeAdListener(this),
                "native_ad_large",
                16,
                cardModel.getPlacementId(),
                LargeNativeAdCardViewHolder.getViewBinder());

        itemView.setVisibility(View.GONE);
    }

    /**
     * Reached only while this holder is still bound to the model that asked, so the ad is saved
     * there before being shown.
     */
    private void onNativeAdLoaded(NativeAd nativeAd){
        cardModel.setNativeAd(nativeAd);
        displayAd(nativeAd);
    }

    /**
     * Clears the item view first so a previous ad or loading layout is not left beside the new
     * one; the ad view is then inflated, prepared and rendered before it is added.
     */
    private void displayAd(NativeAd nativeAd){
        if(itemView != null){
            ViewGroup itemViewGroup = (ViewGroup) itemView;
            itemViewGroup.removeAllViews();

            View v = nativeAd.createAdView(ContextUtils.getApplicationContext(), null);
            nativeAd.prepare(v);
            nativeAd.renderAdView(v);
            RelativeLayout nativeAdContainer = itemView.findViewById(R.id.large_native_ad_container);
            nativeAdContainer.addView(v);

            itemView.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            hideLoadingState();
        }
    }

    private void onNativeAdFailedToLoad(){
        if(itemView !=  null) {
            cardModel.setIsAdAvailable(false);
            // Android views may only be changed on the UI thread, so hiding and tear-down are
            // posted there, while the model flag is set at once.
            ThreadManager.runOnUiThread(()->{
                itemView.setVisibility(View.GONE);
                tearDown(itemView);
            });
        }
    }

    @Override
    public void onViewDetached(View view, LargeNativeAdCardModel cardModel) {
    }

    @Override
    public void onViewAttached(View view, LargeNativeAdCardModel cardModel) {
        // For example, if a request failed while this card's holder had moved on, the model holds
        // false and the card is hidden and emptied here on attach.
        if(!cardModel.shouldShowCard() && itemView != null){
            itemView.setVisibility(View.GONE);
            tearDown(itemView);
        }
    }

    /**
     * Maps the ad's fields onto view ids in the ad layout; unlike the small card this includes a
     * main image.
     */
    private static ViewBinder getViewBinder(){
        return new ViewBinder.Builder(R.layout.content_feed_large_native_ad)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .mainImageId(R.id.native_main_image)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
    }

    private void hideLoadingState(){
        // Hide the loading indicators
        View progressBar = itemView.findViewById(R.id.large_native_ad_progress_bar);

        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }

        View background = itemView.findViewById(R.id.loading_background);

        if(background != null) {
            background.setVisibility(View.GONE);
        }
    }

    private class ContentFeedLargeNativeAdListener implements NativeAdHandler.NativeAdListener {
        LargeNativeAdCardViewHolder viewHolder;
        LargeNativeAdCardModel requestedModel;

        ContentFeedLargeNativeAdListener(LargeNativeAdCardViewHolder viewHolder){
            this.viewHolder = viewHolder;
            this.requestedModel = viewHolder.cardModel;
        }

        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            if(viewHolder != null) {
                // Same model still bound: show the ad now. Otherwise the holder was rebound, so
                // only the requesting model gets the ad, and its next bind displays it without a
                // new request.
                if (viewHolder.cardModel == requestedModel) {
                    viewHolder.onNativeAdLoaded(nativeAd);
                } else if (requestedModel != null) {
                    requestedModel.setNativeAd(nativeAd);
                }
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode err) {
            if(viewHolder != null) {
                // A failure for a model no longer bound only marks that model false, so it is
                // hidden when next attached.
                if (viewHolder.cardModel == requestedModel) {
                    viewHolder.onNativeAdFailedToLoad();
                } else if (requestedModel != null) {
                    requestedModel.setIsAdAvailable(false);
                }
            }
        }

        @Override
        public void onNativeClick(String url) {
            // Uses the outer holder's uiDelegate, reachable because this inner class is not
            // static.
            NativeAdHandler.handleNativeAdClick(url, uiDelegate);
        }
    }
}
