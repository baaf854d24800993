/*
 * Holds the feed's load-more card. The constructor only inflates its layout through the base
 * holder, and binding does nothing, so the card shows what the layout defines.
 */
package com.alrarel.browser.contentfeed.view;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.LoadMoreCardModel;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * Viewholder for a LoadMoreCardModel.
 */
public class LoadMoreCardViewHolder extends ContentCardViewHolder<LoadMoreCardModel> {

    /**
     * Constructor for the LoadMoreCardViewHolder
     */
    public LoadMoreCardViewHolder(
            SuggestionsRecyclerView parent, SuggestionsUiDelegate contentfeed_uiDelegate,
            UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_load_more,
                parent, contentfeed_uiDelegate, uiConfig, contextMenuManager);
    }


    /**
     * Nothing from the model is read, so a rebind leaves the inflated views as they are.
     */
    @Override
    public void bindViews(LoadMoreCardModel model) {

    }
}
