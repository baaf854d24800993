// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsNavigationDelegate
// (Chromium is the browser host this app is built on and is not in the tree): opens URLs from the
// new tab page.
package org.chromium.chrome.browser.suggestions;

import org.chromium.content_public.browser.LoadUrlParams;

public interface SuggestionsNavigationDelegate {
    void openUrl(int windowOpenDisposition, LoadUrlParams loadUrlParams);
}
