// Stand-in for Chromium's org.chromium.content_public.browser.NavigationEntry (Chromium is the
// browser host this app is built on and is not in the tree): one entry of a tab's history.
package org.chromium.content_public.browser;

import java.util.HashMap;
import java.util.Map;

public class NavigationEntry {
    private final String mUrl;
    final Map<String, String> mExtraData = new HashMap<>();

    NavigationEntry(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
