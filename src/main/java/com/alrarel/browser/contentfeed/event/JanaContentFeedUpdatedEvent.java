package com.alrarel.browser.contentfeed.event;

import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;

import java.util.List;

/**
 * Event carrying updated content feed card models and whether they should be appended.
 */
public class JanaContentFeedUpdatedEvent {
    private List<ContentFeedCardModel> cardModels;
    private boolean append;

    public JanaContentFeedUpdatedEvent(List<ContentFeedCardModel> cardModels, boolean append) {
        // The list is kept as passed in, not copied, so later changes by the sender show through
        // here.
        this.cardModels = cardModels;
        this.append = append;
    }

    public List<ContentFeedCardModel> getCardModels() {
        return cardModels;
    }

    public boolean shouldAppend() {
        return append;
    }
}
