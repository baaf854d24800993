/*
 * Decides whether the large native ad card appears, from the experiment variant, and hands binding
 * to NativeAdCardViewHolder. Each time a different holder is bound, the card registers an observer
 * that destroys that holder's ad client when the suggestions delegate is destroyed; rebinding the
 * same holder registers nothing new.
 */
package com.alrarel.browser.ntp.cards.nativead;

import android.annotation.SuppressLint;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class NativeAdHomePageCard extends HomepageAdCard {
    private static final String TAG = NativeAdHomePageCard.class.getSimpleName();
    /**
     * Last holder bound; compared by identity to detect a new holder.
     */
    private NativeAdCardViewHolder nativeAdCardViewHolder;
    /**
     * Only the most recent observer is referenced here; this class never removes earlier ones from
     * the delegate.
     */
    private NativeAdHomePageCardObserver nativeAdHomePageCardObserver;
    private SuggestionsUiDelegate uiDelegate;


    public NativeAdHomePageCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity){
        this.uiDelegate = uiDelegate;
        // Native ad is visible only when the feature flag variant is 1.
        int variation = ExperimentManager.getExperimentVariant("native_large_ad_ff");
        if(variation == 1){
            setVisible(true);
        }
    }

    @SuppressLint("Assert")
    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        assert (holder instanceof NativeAdCardViewHolder);
        if (holder != nativeAdCardViewHolder) {
            nativeAdCardViewHolder = (NativeAdCardViewHolder) holder;
            // One observer per distinct holder, so each holder's ad client is destroyed.
            nativeAdHomePageCardObserver = new NativeAdHomePageCardObserver(nativeAdCardViewHolder);
            uiDelegate.addDestructionObserver(nativeAdHomePageCardObserver);
        }
        nativeAdCardViewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        return 22;
    }

    /**
     * Lets callers override the visibility chosen in the constructor.
     */
    public void setVisibility(boolean visible) {
        setVisible(visible);
    }

    @Override
    public boolean shouldShowCard() {
        // Reads the variant on every call rather than reusing the constructor's result, so it
        // reflects the variant current at call time.
        int variation = ExperimentManager.getExperimentVariant("native_large_ad_ff");
        return (variation == 1);
    }

    @Override
    public String getCategory() {
        return "LARGE_NATIVE_AD_CARD";
    }


    /**
     * Destroys the ad client of the holder it was created for when onDestroy runs.
     */
    class NativeAdHomePageCardObserver implements DestructionObserver {
        private final NativeAdCardViewHolder observedHolder;

        NativeAdHomePageCardObserver(NativeAdCardViewHolder observedHolder) {
            this.observedHolder = observedHolder;
        }

        @Override
        public void onDestroy() {
            // Each observer targets the holder it was built with, not the card's current holder,
            // so replaced holders still get their clients destroyed.
            observedHolder.destroyMoPubAdapter();
        }
    }
}
