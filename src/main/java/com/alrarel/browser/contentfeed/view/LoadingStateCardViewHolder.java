/*
 * Shows the feed's loading placeholder card. The layout is inflated once in the constructor, and
 * every bind looks up its progress bar and tints the spinner medium gray.
 */
package com.alrarel.browser.contentfeed.view;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.LoadingStateCardModel;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * Viewholder for a LoadingStateCardModel. Shows a tinted progress bar.
 */
public class LoadingStateCardViewHolder extends ContentCardViewHolder<LoadingStateCardModel> {

    /**
     * Assigned on bind rather than in the constructor, so it stays null until the first bind.
     */
    private ProgressBar progress;

    /**
     * Constructor for the LoadingStateCardViewHolder
     */
    public LoadingStateCardViewHolder(
            SuggestionsRecyclerView parent, SuggestionsUiDelegate contentfeed_uiDelegate,
            UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_loading_state,
                parent, contentfeed_uiDelegate, uiConfig, contextMenuManager);
    }


    @Override
    public void bindViews(LoadingStateCardModel model) {
        progress = itemView.findViewById(R.id.content_card_loading_progress);
        // SRC_ATOP keeps the spinner drawable's shape and alpha while replacing its color with the
        // gray from the application context's resources. The tint is applied again on every bind.
        progress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(ContextUtils.getApplicationContext(),
                        R.color.mb_gray_medium), PorterDuff.Mode.SRC_ATOP);
    }
}
