// Stand-in for Chromium's org.chromium.chrome.browser.compositor.CompositorViewHolder (Chromium is the
// browser host this app is built on and is not in the tree): holds the layout manager.
package org.chromium.chrome.browser.compositor;

import org.chromium.chrome.browser.compositor.layouts.LayoutManagerChrome;

public class CompositorViewHolder {
    private final LayoutManagerChrome mLayoutManager;

    public CompositorViewHolder(LayoutManagerChrome layoutManager) {
        mLayoutManager = layoutManager;
    }

    public LayoutManagerChrome getLayoutManager() {
        return mLayoutManager;
    }
}
