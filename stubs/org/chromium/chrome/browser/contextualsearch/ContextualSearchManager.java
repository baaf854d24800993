// Stand-in for Chromium's org.chromium.chrome.browser.contextualsearch.ContextualSearchManager
// (Chromium is the browser host this app is built on and is not in the tree). Pages are not
// rendered here, so there is no contextual search: the activity has no manager (null).
package org.chromium.chrome.browser.contextualsearch;

import org.chromium.chrome.browser.compositor.bottombar.OverlayPanel;

public class ContextualSearchManager {
    public void hideContextualSearch(OverlayPanel.StateChangeReason reason) {}
}
