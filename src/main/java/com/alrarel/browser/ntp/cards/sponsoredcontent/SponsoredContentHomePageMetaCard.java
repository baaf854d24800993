/*
 * Supplies the card for a homepage ad slot. It keeps the UI delegate and activity it was built
 * with. Each call to getHomepageAdCard either creates a new TaboolaHomePageCard, when
 * TaboolaManager says the content should show, or returns null.
 */
package com.alrarel.browser.ntp.cards.sponsoredcontent;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.managers.TaboolaManager;
import com.alrarel.browser.ntp.cards.HomepageAdCard;
import com.alrarel.browser.ntp.cards.HomepageAdMetaCard;
import com.alrarel.browser.ntp.cards.taboola.TaboolaHomePageCard;

import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class SponsoredContentHomePageMetaCard extends HomepageAdMetaCard {

    private SuggestionsUiDelegate uiDelegate;
    private AlraRelBrowserActivity activity;

    public SponsoredContentHomePageMetaCard(SuggestionsUiDelegate uiDelegate, AlraRelBrowserActivity activity) {
        this.uiDelegate = uiDelegate;
        this.activity = activity;
    }

    @Override
    public HomepageAdCard getHomepageAdCard() {
        boolean shouldShowTaboolaContent = TaboolaManager.shouldShowTaboolaContent();
        // A null result means no card for this slot, so callers must handle it. A fresh card is
        // built on every call rather than reused.
        return shouldShowTaboolaContent ? new TaboolaHomePageCard(uiDelegate, activity) : null;
    }
}
