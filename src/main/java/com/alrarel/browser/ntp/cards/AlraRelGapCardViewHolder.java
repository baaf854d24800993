/*
 * Spaces cards by the alrarel_card_gap dimension. The constructor gives that gap to the inherited
 * margin resizer. Each layout update lets the parent set the params first, then overwrites them
 * with no top margin and the gap on the other three sides.
 */
package com.alrarel.browser.ntp.cards;

import android.support.v7.widget.RecyclerView;

import com.alrarel.browser.R;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * Card holder whose spacing comes from the alrarel_card_gap dimension.
 */
public class AlraRelGapCardViewHolder extends AlraRelCardViewHolder {
    public AlraRelGapCardViewHolder(int layoutId, SuggestionsRecyclerView recyclerView, UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(layoutId, recyclerView, uiConfig, contextMenuManager);
        int margin = getRecyclerView().getResources().getDimensionPixelSize(R.dimen.alrarel_card_gap);
        mMarginResizer.setMargins(margin, margin);
    }

    @Override
    public void updateLayoutParams() {
        // Runs first so that the margins set below override whatever the parent assigned.
        super.updateLayoutParams();

        RecyclerView.LayoutParams p = getParams();
        int margin = getRecyclerView().getResources().getDimensionPixelSize(R.dimen.alrarel_card_gap);
        // With the top margin at zero, two stacked cards are separated once, by the upper card's
        // bottom gap.
        p.topMargin = 0;
        p.bottomMargin = margin;
        p.leftMargin = margin;
        p.rightMargin = margin;
    }
}
