/*
 * Shows a MoPub native ad inside a new tab page card and counts its opportunity, impression, click
 * and load failure events. The first bind of a holder builds the MoPubNative client, registers a
 * static renderer bound to the large ad layout and makes a keyword-targeted request. The load
 * listener then renders the ad into the container and hides the loading state. The owning card
 * destroys the client through destroyMoPubAdapter, while a separate observer registered here
 * clears the ad's image views when the delegate is destroyed.
 */
package com.alrarel.browser.ntp.cards.nativead;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alrarel.browser.R;
import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class NativeAdCardViewHolder extends AlraRelGapCardViewHolder {

    /**
     * Created on the first bind and kept afterwards; being non-null is what stops later binds from
     * counting another opportunity or sending another request, including after a failed load.
     */
    private MoPubNative moPubNative;

    public NativeAdCardViewHolder(NewTabPageRecyclerView parent, UiConfig uiConfig, SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager) {
        super(R.layout.new_tab_page_native_ad, parent, uiConfig, contextMenuManager);
        // The observer keeps only a weak reference, so the delegate's observer list does not keep
        // this holder reachable.
        uiDelegate.addDestructionObserver(new NativeAdCardDestructionObserver(this));
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // Each holder requests at most one ad; rebinding a recycled holder reuses whatever views
        // the earlier load added to its container.
        if (moPubNative == null) {
            CounterClient.count(TrackingStrings.OPPORTUNITY,
                    TrackingStrings.HOMEPAGE,
                    TrackingStrings.MOPUB_AD,
                    TrackingStrings.NATIVE_AD);

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            // Tints the indeterminate loading spinner with the gray color, drawn over the existing
            // drawable with SRC_ATOP.
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_gray_medium),
                    PorterDuff.Mode.SRC_ATOP);

            final RelativeLayout moNativeAdContainer = (RelativeLayout)itemView.findViewById(R.id.native_ad_container);



            MoPubNative.MoPubNativeNetworkListener moPubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {

                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    // The view is inflated from the layout given to the registered renderer, with
                    // no parent, and is attached to the container only after prepare and
                    // renderAdView have filled and wired it.
                    View moPubAdView = nativeAd.createAdView(ContextUtils.getApplicationContext(), null);

                    nativeAd.prepare(moPubAdView);

                    nativeAd.renderAdView(moPubAdView);

                    nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            AdEventsManager.getInstance().addEvent(ContextUtils.getApplicationContext(),
                                    1,
                                    9,
                                    1,
                                    2
                            );

                            CounterClient.count(TrackingStrings.IMPRESSION,
                                    TrackingStrings.HOMEPAGE,
                                    TrackingStrings.MOPUB_AD,
                                    TrackingStrings.NATIVE_AD);
                        }

                        @Override
                        public void onClick(View view){
                            CounterClient.count(TrackingStrings.CLICK,
                                    TrackingStrings.HOMEPAGE,
                                    TrackingStrings.MOPUB_AD,
                                    TrackingStrings.NATIVE_AD);
                        }
                    });

                    // On success the loading state is hidden and the ad appended; on failure
                    // nothing here changes, so the loading state stays visible.
                    itemView.findViewById(R.id.loading_state).setVisibility(View.GONE);
                    moNativeAdContainer.addView(moPubAdView);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    // Only counted; the client stays assigned, so this holder will not retry.
                    CounterClient.count(TrackingStrings.FAILED_TO_LOAD,
                            TrackingStrings.HOMEPAGE,
                            TrackingStrings.MOPUB_AD,
                            TrackingStrings.NATIVE_AD);
                }
            };

            // The listener is fixed at construction, so it must exist before the client is
            // created.
            moPubNative = new MoPubNative(ContextUtils.getApplicationContext(), AdConfigurationManager.getMopubNativePlacementId(), moPubNetworkListener);

            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_large_layout)
                    .iconImageId(R.id.native_icon_image)
                    .titleId(R.id.native_title)
                    .mainImageId(R.id.native_main_image)
                    .textId(R.id.native_text)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            // Keywords are computed directly on this bind path and passed as request targeting.
            String mopubKeywords = getKeywords();

            RequestParameters requestParameters =
                    new RequestParameters.Builder().keywords(mopubKeywords).build();
            // The renderer is registered before makeRequest so that a loaded ad has a renderer to
            // build its view with.
            moPubNative.registerAdRenderer(adRenderer);
            moPubNative.makeRequest(requestParameters);
        }
    }

    /**
     * Called by the card's destruction observer; does nothing if no request was ever made, and
     * leaves the field set.
     */
    void destroyMoPubAdapter(){
        if(moPubNative != null){
            moPubNative.destroy();
        }
    }

    private String getKeywords() {
        return MoPubNetwork.generateMopubKeywordsBlocking();
    }

    private static class NativeAdCardDestructionObserver implements DestructionObserver {
        private final WeakReference<NativeAdCardViewHolder> holderWeakReference;
        NativeAdCardDestructionObserver(NativeAdCardViewHolder holder) {
            holderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public void onDestroy() {
            // If the holder was already collected there is nothing to clear.
            NativeAdCardViewHolder holder = holderWeakReference.get();
            if(holder != null) {
                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.native_icon_image);
                ImageView mainImageView = (ImageView) holder.itemView.findViewById(R.id.native_main_image);

                // The null checks matter because these ids belong to the ad layout, which is only
                // inside itemView after a successful load; both images are reset to a transparent
                // color.
                if(imageView != null){
                    imageView.setImageResource(android.R.color.transparent);
                }

                if( mainImageView != null){
                    mainImageView.setImageResource(android.R.color.transparent);
                }
            }
        }
    }
}
