/*
 * Renders a reload card whose button refreshes the whole content feed through ContentFeedManager.
 * Each bind looks up the button and the background, colours the background according to whether
 * the model reports an empty list, and sets the click listener again, replacing any earlier one.
 */
package com.alrarel.browser.contentfeed.view;

import android.widget.Button;
import android.widget.LinearLayout;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.ReloadCardModel;
import com.alrarel.browser.managers.ContentFeedManager;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class ReloadCardViewHolder extends ContentCardViewHolder<ReloadCardModel> {

    private Button loadMore;
    private LinearLayout background;

    public ReloadCardViewHolder(SuggestionsRecyclerView parent, SuggestionsUiDelegate suggestionsUiDelegate,
            UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_reload, parent, suggestionsUiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(ReloadCardModel model) {
        loadMore = (Button) itemView.findViewById(R.id.content_card_reload_button);
        background = (LinearLayout) itemView.findViewById(R.id.content_card_reload_background);

        // 0xFFFFFFFF is opaque white, used when the model's list is empty; otherwise 0x00000000 is
        // fully transparent, so whatever lies behind the card shows through.
        background.setBackgroundColor(model.isEmptyList() ? 0xFFFFFFFF : 0x00000000);

        ((Button) itemView.findViewById(R.id.content_card_reload_button))
                .setOnClickListener(buttonView -> ContentFeedManager.getInstance().refreshEverything());
    }

}
