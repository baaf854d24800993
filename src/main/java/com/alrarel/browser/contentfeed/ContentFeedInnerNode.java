package com.alrarel.browser.contentfeed;

import org.chromium.chrome.browser.ntp.cards.InnerNode;
import org.chromium.chrome.browser.ntp.cards.TreeNode;

/**
 * A convenient inner node implementation with methods that allows nodes to be updated.
 */
public class ContentFeedInnerNode extends InnerNode {
    public void addContentChild(ContentFeedOptionalLeaf child) {
        super.addChild(child);
    }

    /**
     * Looks only at direct children. An item that is not found, for example one removed since the
     * notice was posted, is ignored. The change is told at the child's first item, which is not
     * its child index when an earlier child holds no items or several.
     */
    public void notifyContentItemChanged(TreeNode item) {
        int index = getChildIndex(item);
        if (-1 != index) {
            onItemRangeChanged(item, 0, 1, null);
        }
    }

    protected void removeNodeChildren() {
        super.removeChildren();
    }
}
