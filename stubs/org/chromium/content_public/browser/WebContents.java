// Stand-in for Chromium's org.chromium.content_public.browser.WebContents (Chromium is the browser
// host this app is built on and is not in the tree). Nothing renders pages here: it only holds the
// tab's navigation history.
package org.chromium.content_public.browser;

public class WebContents {
    private final NavigationController mNavigationController = new NavigationController();

    public NavigationController getNavigationController() {
        return mNavigationController;
    }
}
