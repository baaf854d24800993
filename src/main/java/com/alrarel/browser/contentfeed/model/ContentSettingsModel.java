package com.alrarel.browser.contentfeed.model;

/**
 * View type 22, always shown.
 */
public class ContentSettingsModel extends ContentFeedCardModel {
    @Override
    public int getItemViewType() {
        return 22;
    }

    @Override
    public void tearDown() {
        // no need to implement, we don't register with the manager, and there are no resources to tear down
    }
}
