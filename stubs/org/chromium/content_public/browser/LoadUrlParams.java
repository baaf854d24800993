// Stand-in for Chromium's org.chromium.content_public.browser.LoadUrlParams (Chromium is the browser
// host this app is built on and is not in the tree): a URL to load and how the load was started.
package org.chromium.content_public.browser;

import org.chromium.ui.base.PageTransition;

public class LoadUrlParams {
    private final String mUrl;
    private final int mTransitionType;

    public LoadUrlParams(String url) {
        this(url, PageTransition.LINK);
    }

    public LoadUrlParams(String url, int transitionType) {
        mUrl = url;
        mTransitionType = transitionType;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getTransitionType() {
        return mTransitionType;
    }
}
