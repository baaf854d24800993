/*
 * Displays the ad slot card. The constructor inflates the ad layout through the base card holder,
 * and each bind looks up the ad frame and makes it visible.
 */
package com.alrarel.browser.contentfeed.view;

import android.view.View;
import android.widget.FrameLayout;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.AdCardModel;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class AdCardViewHolder extends ContentCardViewHolder<AdCardModel> {

    FrameLayout container;
    public AdCardViewHolder(SuggestionsRecyclerView parent, SuggestionsUiDelegate contentfeed_uiDelegate, UiConfig uiConfig, ContextMenuManager contextMenuManager){
        super(R.layout.content_card_ad, parent, contentfeed_uiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(AdCardModel model) {
        // The frame is looked up again on every bind, and the model is never read; only the
        // frame's visibility is set.
        container = itemView.findViewById(R.id.content_card_ad_frame);
        container.setVisibility(View.VISIBLE);
    }

}
