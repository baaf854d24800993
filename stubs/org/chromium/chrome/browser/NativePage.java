// Stand-in for Chromium's org.chromium.chrome.browser.NativePage (Chromium is the browser host this
// app is built on and is not in the tree): a page drawn by the app's own views (the new tab page)
// instead of web content.
package org.chromium.chrome.browser;

import android.view.View;

public interface NativePage {
    View getView();
    String getTitle();
    String getUrl();
    String getHost();
    int getBackgroundColor();
    int getThemeColor();
    void updateForUrl(String url);
    void destroy();
}
