/*
 * Puts the direct CPI ads card into the new tab page list. Both the initial visibility and
 * shouldShowCard come from DirectCpiAdsManager.shouldShowDirectCpiCard(). Binding hands this card
 * to the DirectCpiCardViewHolder so that its ad fetch can hide the card when no ads come back.
 */
package com.alrarel.browser.ntp.cards.directcpi;

import android.annotation.SuppressLint;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.DirectCpiAdsManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class DirectCpiHomePageCard extends HomepageAdCard {

    private static final String TAG = DirectCpiHomePageCard.class.getSimpleName();
    protected SuggestionsUiDelegate uiDelegate;

    public DirectCpiHomePageCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        this.uiDelegate = uiDelegate;
        this.setVisible(DirectCpiAdsManager.shouldShowDirectCpiCard());
        Log.d(TAG, "is visible: " + isVisible());
    }

    @Override
    @SuppressLint("Assert")
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        assert holder instanceof DirectCpiCardViewHolder;
        DirectCpiCardViewHolder directCpiCardViewHolder = (DirectCpiCardViewHolder) holder;
        // This has to run before the holder's bind, which starts the fetch whose continuation
        // captures this card.
        directCpiCardViewHolder.setHomePageCard(this);
        directCpiCardViewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        // This value has to map to DirectCpiCardViewHolder, because onBindViewHolder casts the
        // holder to that type.
        return 15;
    }

    @Override
    public boolean shouldShowCard() {
        return DirectCpiAdsManager.shouldShowDirectCpiCard();
    }
}
