// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsEventReporter (Chromium
// is the browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.suggestions;

public interface SuggestionsEventReporter {
    void onSurfaceOpened();
}
