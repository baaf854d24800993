// Stand-in for Chromium's org.chromium.ui.base.PageTransition (Chromium is the browser host this
// app is built on and is not in the tree): how a navigation was started.
package org.chromium.ui.base;

public class PageTransition {
    public static final int LINK = 0;
    public static final int TYPED = 1;

    private PageTransition() {}
}
