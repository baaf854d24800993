package com.alrarel.browser.ntp.cards.interestscontent;

import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;

/**
 * Base class for feed cards. Each subclass reports the category tag it represents.
 */
public abstract class NewsCard extends OptionalLeaf {

    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {
    }

    /**
     * @return The category tag that the card represents
     */
    public abstract String getCategory();
}
