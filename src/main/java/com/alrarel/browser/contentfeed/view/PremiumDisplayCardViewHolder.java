/*
 * Shows one premium display ad on the homepage, requesting it itself through NativeAdHandler and
 * receiving the result as a NativeAdListener. Binding shows a progress bar and loading background,
 * then requests a large ad when the "premium_large_display_ads_ff" experiment variant is above
 * zero, otherwise a small one; it does nothing while an ad is already held. A failed large request
 * falls back to a small request, and a failed small request tears the card down on the UI thread.
 * The nativeAd field and didRequestLargePremiumAd flag are shared across these callbacks, and
 * tearDown destroys the held ad so the next bind requests a new one.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.ads.nativeads.NativeAdHandler;
import com.alrarel.browser.contentfeed.model.PremiumDisplayCardModel;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.SurveyDialog;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.UserProfileManager;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class PremiumDisplayCardViewHolder extends ContentCardViewHolder<PremiumDisplayCardModel> implements NativeAdHandler.NativeAdListener {
    private NativeAd nativeAd;
    /**
     * Set when a large ad is requested and cleared on load or failure, so a failure knows whether
     * a small-ad fallback is still due.
     */
    private boolean didRequestLargePremiumAd;
    private AlraRelBrowserActivity activity;
    private SuggestionsUiDelegate uiDelegate;

    /**
     * Found during bind and hidden on load or teardown; null until the first bind that requests an
     * ad.
     */
    private ProgressBar progressBar;
    private ImageView loadingBackground;

    public PremiumDisplayCardViewHolder(SuggestionsRecyclerView recyclerView, SuggestionsUiDelegate uiDelegate,
                                        UiConfig uiConfig, ContextMenuManager contextMenuManager, AlraRelBrowserActivity activity) {
        super(R.layout.premium_display_container, recyclerView, uiDelegate, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
        this.activity = activity;
    }

    @Override
    protected void tearDown(View content) {
        super.tearDown(content);

        // Loading indicators are hidden first so a failed request does not leave the spinner
        // showing.
        if (loadingBackground != null) {
            loadingBackground.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Destroying and clearing the ad is what lets the next bindViews request a fresh one,
        // since binding is skipped while nativeAd is set.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (content != null) {
            // When UserProfileManager.shouldCollectDemoData is false the card is emptied;
            // otherwise the native_survey_image, if present, is shown, and a tap opens a
            // SurveyDialog on the stored activity and then empties the card.
            if (!UserProfileManager.shouldCollectDemoData()) {
                ((ViewGroup) content).removeAllViews();
            } else {
                ImageView surveyImage = (ImageView) content.findViewById(R.id.native_survey_image);
                if (surveyImage != null) {
                    surveyImage.setVisibility(View.VISIBLE);
                    surveyImage.setOnClickListener((View v) -> {
                        SurveyDialog surveyDialog = new SurveyDialog();
                        DialogManager.showDialog(activity, surveyDialog);
                        ((ViewGroup) content).removeAllViews();
                    });
                }
            }
        }
    }

    @Override
    public void bindViews(PremiumDisplayCardModel premiumDisplayCardModel) {
        // Binding is skipped while an ad is held, so rebinding a loaded card does not request
        // another.
        if (nativeAd == null) {
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                // bringToFront keeps the spinner drawn above the loading background and other
                // siblings.
                progressBar.bringToFront();
            }
            loadingBackground = (ImageView) itemView.findViewById(R.id.loading_background);
            if (loadingBackground != null) {
                loadingBackground.setVisibility(View.VISIBLE);
            }

            if (shouldRequestLargeAd()) {
                requestLargePremiumAd();
            } else {
                requestSmallPremiumAd();
            }
        }
    }

    private boolean shouldRequestLargeAd() {
        // Any variant above zero selects the large ad: variant 1 gives large, variant 0 gives
        // small.
        return ExperimentManager.getExperimentVariant("premium_large_display_ads_ff") > 0;
    }

    private void requestLargePremiumAd() {
        // The opportunity is counted before the load request, with 18 passed to both calls for the
        // large placement.
        NativeAdHandler.countOpportunity("homepage_premium",
                "native_ad_premium_large",
                18);
        // The flag is set before loadAd so a failure callback sees it.
        didRequestLargePremiumAd = true;
        ViewBinder viewBinder = createViewBinder(R.layout.premium_large_display_ad);
        NativeAdHandler.loadAd("homepage_premium",
                this,
                "native_ad_premium_large",
                18,
                NativeAdHandler.getPremiumLargeAdUnitId(),
                viewBinder);
    }

    private void requestSmallPremiumAd() {
        NativeAdHandler.countOpportunity("homepage_premium",
                "native_ad_premium_small",
                17);
        // The small placement passes 17 to both calls and uses the small ad unit id.
        ViewBinder viewBinder = createViewBinder(R.layout.premium_display_ad);
        NativeAdHandler.loadAd("homepage_premium",
                this,
                "native_ad_premium_small",
                17,
                NativeAdHandler.getPremiumSmallAdUnitId(),
                viewBinder);
    }

    /**
     * Both sizes bind only the main image; the layout resource alone decides the large or small
     * appearance.
     */
    private ViewBinder createViewBinder(int contentResource) {
        return new ViewBinder.Builder(contentResource)
                .mainImageId(R.id.native_main_image)
                .build();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        if (itemView != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (loadingBackground != null) {
                loadingBackground.setVisibility(View.GONE);
            }
            // Clearing the flag here means a later failure callback will not start a small-ad
            // fallback.
            didRequestLargePremiumAd = false;
            // Held so tearDown can destroy it and so bindViews skips new requests while it exists.
            this.nativeAd = nativeAd;
            Context context = ContextUtils.getApplicationContext();
            View nativeAdView = nativeAd.createAdView(context, null);
            nativeAd.prepare(nativeAdView);
            nativeAd.renderAdView(nativeAdView);

            RelativeLayout adContainer = (RelativeLayout) itemView.findViewById(R.id.premium_ad_container);
            adContainer.addView(nativeAdView);

            itemView.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        // Example: a large request fails, so the flag is cleared and a small request is made; if
        // that one also fails, the flag is false and the card is torn down.
        if (didRequestLargePremiumAd) {
            didRequestLargePremiumAd = false;
            requestSmallPremiumAd();
        } else {
            // Teardown is posted through ThreadManager.runOnUiThread because it changes views.
            ThreadManager.runOnUiThread(() -> {
                tearDown(itemView);
            });
        }
    }

    @Override
    public void onNativeClick(String clickUrl) {
        // The click URL is handed to NativeAdHandler together with the stored UI delegate.
        NativeAdHandler.handleNativeAdClick(clickUrl, uiDelegate);
    }
}
