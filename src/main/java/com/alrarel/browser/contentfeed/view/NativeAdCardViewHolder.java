/*
 * Shows a native ad card in the blended content feed, driven by a model that tracks whether its ad
 * is loaded, loading or absent. Binding registers this holder with the model and counts an ad
 * opportunity, then picks one of three display states. The model later calls back through
 * onNativeAdLoaded, onNativeAdFailedToLoad and onNativeAdClicked. A loaded ad is inflated into the
 * native_ad_container view, a failure hides and empties the card on the UI thread, and clicks go
 * to NativeAdHandler with the stored UI delegate. getViewBinder maps an ad type string to the
 * layout binding used to inflate the ad.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alrarel.browser.R;
import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.contentfeed.model.NativeAdCardModel;
import com.alrarel.browser.managers.ThreadManager;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class NativeAdCardViewHolder extends ContentCardViewHolder<NativeAdCardModel> {
    /**
     * Kept only so onNativeAdClicked can pass it to NativeAdHandler.handleNativeAdClick.
     */
    private SuggestionsUiDelegate uiDelegate;

    public NativeAdCardViewHolder(SuggestionsRecyclerView recyclerView, SuggestionsUiDelegate uiDelegate,
                                  UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_native_ad_container, recyclerView, uiDelegate, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
    }

    @Override
    public void bindViews(NativeAdCardModel nativeAdCardModel) {
        // Registering the holder on the model first lets a load that finishes after binding reach
        // this card through onNativeAdLoaded or onNativeAdFailedToLoad.
        nativeAdCardModel.setViewHolder(this);
        // Counted on every bind, whatever the ad state, so each bind of the card records one
        // opportunity for the "blended_content" placement.
        NativeAdHandler.countOpportunity("blended_content",
                nativeAdCardModel.getNativeAdType(),
                nativeAdCardModel.getAdEventPlacement());
        
        // Availability is checked before loading, so a model that reports both shows the ad; when
        // neither holds, only the loading indicators are hidden and the card's other views are
        // left as they are.
        if (nativeAdCardModel.isAdAvailable()) {
            displayAd(nativeAdCardModel.getNativeAd());
        } else if (nativeAdCardModel.isAdLoading()) {
            showLoadingState();
        } else {
            hideLoadingState();
        }
    }

    @Override
    protected void tearDown(View content) {
        // Callers in this class pass itemView, so this strips every child from the card's root
        // view.
        super.tearDown(content);
        if (content != null) {
            ((ViewGroup) content).removeAllViews();
        }
    }

    @Override
    public void onViewDetached(View view, NativeAdCardModel nativeAdCardModel) {}

    @Override
    public void onViewAttached(View view, NativeAdCardModel nativeAdCardModel) {
        // A model that no longer wants its card shown has the card set to GONE and torn down as
        // soon as it is attached.
        if (!nativeAdCardModel.shouldShowCard() && itemView != null) {
            itemView.setVisibility(View.GONE);
            tearDown(itemView);
        }
    }

    /**
     * Earlier children are removed first, then the ad view is created from the application
     * context, prepared and rendered by the ad before being added to the container and made
     * visible.
     */
    private void displayAd(NativeAd nativeAd) {
        if (itemView != null) {
            ((ViewGroup) itemView).removeAllViews();
            Context context = ContextUtils.getApplicationContext();
            View nativeAdView = nativeAd.createAdView(context, null);
            nativeAd.prepare(nativeAdView);
            nativeAd.renderAdView(nativeAdView);
            RelativeLayout nativeAdContainer = (RelativeLayout) itemView.findViewById(R.id.native_ad_container);
            nativeAdContainer.addView(nativeAdView);
            itemView.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);

            hideLoadingState();

        }
    }

    private static ViewBinder getLargeAdViewBinder() {
        return new ViewBinder.Builder(R.layout.content_feed_large_native_ad)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .mainImageId(R.id.native_main_image)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
    }

    private static ViewBinder getSmallAdViewBinder() {
        return new ViewBinder.Builder(R.layout.content_feed_small_native_ad)
                .iconImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
    }

    /**
     * Returns the binder for "large_native_ad" (with a main image) or "small_native_ad" (without
     * one); any other string gives null, and a null adType throws because equals is called on it.
     */
    public static ViewBinder getViewBinder(String adType) {
        if (adType.equals("large_native_ad")) {
            return getLargeAdViewBinder();
        } else if (adType.equals("small_native_ad")) {
            return getSmallAdViewBinder();
        }

        return null;
    }

    /**
     * Both lookups tolerate a layout that lacks the progress bar or the loading background.
     */
    private void hideLoadingState() {
        View progressBar = itemView.findViewById(R.id.native_ad_progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        View backgroundForLoadingState = itemView.findViewById(R.id.loading_background);
        if (backgroundForLoadingState != null) {
            backgroundForLoadingState.setVisibility(View.GONE);
        }
    }

    private void showLoadingState() {
        View progressBar = itemView.findViewById(R.id.native_ad_progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        View backgroundForLoadingState = itemView.findViewById(R.id.loading_background);
        if (backgroundForLoadingState != null) {
            backgroundForLoadingState.setVisibility(View.VISIBLE);
        }
    }

    public void onNativeAdLoaded(NativeAd nativeAd) {
        displayAd(nativeAd);
    }

    /**
     * The hide and teardown are posted through ThreadManager.runOnUiThread so the view changes run
     * on the UI thread.
     */
    public void onNativeAdFailedToLoad() {
        if (itemView != null) {
            ThreadManager.runOnUiThread(() -> {
                itemView.setVisibility(View.GONE);
                tearDown(itemView);
            });
        }
    }

    public void onNativeAdClicked(String clickUrl) {
        NativeAdHandler.handleNativeAdClick(clickUrl, uiDelegate);
    }
}
