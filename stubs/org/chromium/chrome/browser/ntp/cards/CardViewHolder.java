// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.CardViewHolder (Chromium is the
// browser host this app is built on and is not in the tree): a card on the new tab page, inflated
// from a layout; a tap on the card calls onCardTapped.
package org.chromium.chrome.browser.ntp.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.MarginResizer;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class CardViewHolder extends NewTabPageViewHolder {
    private final SuggestionsRecyclerView mRecyclerView;
    protected final UiConfig mUiConfig;
    protected final ContextMenuManager mContextMenuManager;
    protected final MarginResizer mMarginResizer;

    public CardViewHolder(int layoutId, final SuggestionsRecyclerView recyclerView,
            UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, recyclerView, false));
        mRecyclerView = recyclerView;
        mUiConfig = uiConfig;
        mContextMenuManager = contextMenuManager;
        mMarginResizer = new MarginResizer(itemView, uiConfig);
        itemView.setOnClickListener(v -> onCardTapped());
    }

    /** Called each time the card is bound to an item. */
    public void onBindViewHolder() {
        updateLayoutParams();
    }

    /** The card spans the list's width. */
    public void updateLayoutParams() {
        RecyclerView.LayoutParams params = getParams();
        if (params != null) params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void onCardTapped() {}

    protected RecyclerView.LayoutParams getParams() {
        return (RecyclerView.LayoutParams) itemView.getLayoutParams();
    }

    protected SuggestionsRecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
