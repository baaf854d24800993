/*
 * Displays a feed card whose body is the model's HTML string rendered in a WebView, and counts a
 * view when the card attaches after a bind.
 */
package com.alrarel.browser.contentfeed.view;

import android.view.View;
import android.webkit.WebView;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.HTMLCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * Simple wrapper from the ContentCardViewHolder that makes it easy to display a single HTML card
 * on a web view. The HTML is set in {@link #bindViews(HTMLCardModel)}
 */
public class HTMLCardViewHolder
        extends ContentCardViewHolder<HTMLCardModel> {

    public WebView html;

    public HTMLCardViewHolder(SuggestionsRecyclerView parent,
                              SuggestionsUiDelegate uiDelegate,
                              UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_html,
                parent, uiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(HTMLCardModel model) {
        html = itemView.findViewById(R.id.content_card_html);
        // With a null base URL the WebView loads the markup under about:blank, so relative links
        // and resources have no page to resolve against. The string is read as UTF-8 text/html.
        html.loadDataWithBaseURL(null, model.getHTML(), "text/html", "UTF-8", null);
    }


    @Override
    public void onViewAttached(View cardView, HTMLCardModel model) {
        // The position is the adapter position minus the feed's content offset, so adapter
        // position 7 with an offset of 3 reports 4. The model's UUID identifies which custom card
        // was seen.
        CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.CUSTOM.value(),
                String.valueOf(getContentItemPosition()), model.getUuid(), TrackingStrings.VIEW.value());
    }
}
