/*
 * A homepage ad card for sponsored recommendations. Its visibility is taken from
 * TaboolaManager.shouldShowTaboolaContent at construction, and an inner observer hides it when a
 * fetch fails. Binding hands off to TaboolaCardViewHolder. The observer registers with
 * TaboolaManager when created and unregisters when the UI delegate reports destruction.
 */
package com.alrarel.browser.ntp.cards.taboola;

import android.annotation.SuppressLint;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.TaboolaManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class TaboolaHomePageCard extends HomepageAdCard {

    private static final String TAG = TaboolaHomePageCard.class.getSimpleName();
    public TaboolaHomePageCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        // The observer is an inner class that refers back to this card. Its registration with the
        // delegate ties its unregistering to the delegate's destruction.
        TaboolaObserver taboolaObserver = new TaboolaObserver();
        uiDelegate.addDestructionObserver(taboolaObserver);
        // Visibility is set once here, while shouldShowCard checks the same condition again on
        // each call.
        this.setVisible(TaboolaManager.shouldShowTaboolaContent());
        Log.d(TAG, "is visible: " + isVisible());
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(final NewTabPageViewHolder holder) {
        assert holder instanceof TaboolaCardViewHolder;
        TaboolaCardViewHolder taboolaCardViewHolder = (TaboolaCardViewHolder) holder;
        taboolaCardViewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        // The cast in onBindViewHolder relies on holders bound to this card being
        // TaboolaCardViewHolder instances.
        return 16;
    }

    @Override
    public boolean shouldShowCard() {
        return TaboolaManager.shouldShowTaboolaContent();
    }

    @Override
    public String getCategory() {
        return "TABOOLA_CONTENT_CARD";
    }

    /**
     * Registers for Taboola data updates, hides the card when fetching fails and unregisters on destruction.
     */
    private class TaboolaObserver implements TaboolaManager.TaboolaDataObserver, DestructionObserver {

        TaboolaObserver() {
            TaboolaManager.registerDataObserver(this);
        }

        private void unregister() {
            TaboolaManager.unregisterDataObserver(this);
        }

        @Override
        public void onRecommendationsFetchFailure() {
            // This only hides the card. Nothing in this class makes it visible again after a
            // failure.
            TaboolaHomePageCard.this.setVisible(false);
        }

        @Override
        public void onDestroy() {
            unregister();
        }
    }
}
