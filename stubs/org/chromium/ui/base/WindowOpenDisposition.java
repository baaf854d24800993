// Stand-in for Chromium's org.chromium.ui.base.WindowOpenDisposition (Chromium is the browser host
// this app is built on and is not in the tree): where a navigation opens. The app passes 1 for the
// current tab.
package org.chromium.ui.base;

public class WindowOpenDisposition {
    public static final int CURRENT_TAB = 1;

    private WindowOpenDisposition() {}
}
