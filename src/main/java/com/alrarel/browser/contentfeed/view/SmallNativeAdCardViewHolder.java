/*
 * Shows a small native ad card in the content feed, following the same request, display and
 * failure flow as the large card but acting as its own ad listener. Each request wraps the holder
 * in an anonymous listener that captured the requesting model, and forwards results to the
 * holder's own callbacks only while that model is still bound; otherwise it writes the result
 * straight onto the captured model.
 */
package com.alrarel.browser.contentfeed.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alrarel.browser.R;
import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.contentfeed.model.SmallNativeAdCardModel;
import com.alrarel.browser.managers.ThreadManager;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class SmallNativeAdCardViewHolder extends ContentCardViewHolder<SmallNativeAdCardModel> implements NativeAdHandler.NativeAdListener {
    /**
     * Reassigned on every bind; the anonymous listener compares it with its captured model, and
     * the holder's own callbacks write to whatever it holds then.
     */
    private SmallNativeAdCardModel cardModel;
    private SuggestionsUiDelegate uiDelegate;

    public SmallNativeAdCardViewHolder(SuggestionsRecyclerView parent, SuggestionsUiDelegate uiDelegate,
                                       UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_small_native_ad_container, parent, uiDelegate, uiConfig, contextMenuManager);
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
    public void bindViews(SmallNativeAdCardModel cardModel) {
        this.cardModel = cardModel;
        // No outcome yet means a request; a failed model matches neither branch and leaves the
        // item as it is.
        if (cardModel.shouldLoadAd()) {
            requestAd(cardModel);
        } else if (cardModel.isAdAvailable()) {
            displayAd(cardModel.getNativeAd());
        }
    }

    private void requestAd(SmallNativeAdCardModel cardModel){
        // The listener keeps the requesting card, so a recycled holder does not take its ad. The
        // large card passes 16 where this passes 15.
        NativeAdHandler.loadAd("blended_content", new NativeAdHandler.NativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Compares the field, which a later bind may have changed, with the
                        // captured parameter; for example a holder rebound from card A to card B
                        // stores A's ad on A alone.
                        if (SmallNativeAdCardViewHolder.this.cardModel == cardModel) {
                            SmallNativeAdCardViewHolder.this.onNativeAdLoaded(nativeAd);
                        } else {
                            cardModel.setNativeAd(nativeAd);
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        if (SmallNativeAdCardViewHolder.this.cardModel == cardModel) {
                            // The holder's onNativeFail acts on its current cardModel, so it is
                            // reached only when that is still the requesting model.
                            SmallNativeAdCardViewHolder.this.onNativeFail(errorCode);
                        } else {
                            cardModel.setIsAdAvailable(false);
                        }
                    }

                    @Override
                    public void onNativeClick(String destinationUrl) {
                        // Clicks are forwarded whatever the holder is bound to now, since handling
                        // needs only the shared uiDelegate.
                        SmallNativeAdCardViewHolder.this.onNativeClick(destinationUrl);
                    }
                }, "native_ad_small",
                15, cardModel.getPlacementId(),
                    SmallNativeAdCardViewHolder.getViewBinder());
        itemView.setVisibility(View.GONE);
    }

    /**
     * Removes earlier children before inflating, so a recycled holder does not keep an old ad; the
     * ad view comes from the ViewBinder layout and is prepared and rendered before it is added.
     */
    private void displayAd(NativeAd nativeAd){
        if(itemView != null){
            ViewGroup itemViewGroup = (ViewGroup) itemView;
            itemViewGroup.removeAllViews();

            View v = nativeAd.createAdView(ContextUtils.getApplicationContext(), null);
            nativeAd.prepare(v);
            nativeAd.renderAdView(v);
            RelativeLayout nativeAdContainer = itemView.findViewById(R.id.small_native_ad_container);
            nativeAdContainer.addView(v);

            itemView.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            hideLoadingState();
        }
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        cardModel.setNativeAd(nativeAd);
        displayAd(nativeAd);
    }

    /**
     * Views must change on the UI thread, so hiding and tear-down are posted there while the model
     * is marked failed at once; without an item view nothing changes, not even the model.
     */
    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        if(itemView !=  null) {
            cardModel.setIsAdAvailable(false);
            ThreadManager.runOnUiThread(()->{
                itemView.setVisibility(View.GONE);
                tearDown(itemView);
            });
        }
    }

    @Override
    public void onNativeClick(String destinationUrl) {
        NativeAdHandler.handleNativeAdClick(destinationUrl, uiDelegate);
    }

    @Override
    public void onViewDetached(View view, SmallNativeAdCardModel cardModel) {
    }

    /**
     * A model marked failed while its holder was bound elsewhere is hidden and emptied here when
     * its card is attached.
     */
    @Override
    public void onViewAttached(View view, SmallNativeAdCardModel cardModel) {
        if(!cardModel.shouldShowCard() && itemView != null){
            itemView.setVisibility(View.GONE);
            tearDown(itemView);
        }
    }

    /**
     * Binds the ad's fields to view ids; this layout has no main image, unlike the large card.
     */
    private static ViewBinder getViewBinder(){
        return new ViewBinder.Builder(R.layout.content_feed_small_native_ad)
                .iconImageId(R.id.native_icon_image)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .titleId(R.id.native_title)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
    }

    /**
     * Either indicator may be missing, so both lookups are null-checked before hiding.
     */
    private void hideLoadingState(){
        // Hide the loading indicators
        View progressBar = itemView.findViewById(R.id.small_native_ad_progress_bar);

        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }

        View background = itemView.findViewById(R.id.loading_background);

        if(background != null) {
            background.setVisibility(View.GONE);
        }
    }
}
