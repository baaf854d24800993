// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate (Chromium is
// the browser host this app is built on and is not in the tree): what the new tab page's cards get
// from their page.
package org.chromium.chrome.browser.suggestions;

public interface SuggestionsUiDelegate {
    SuggestionsNavigationDelegate getNavigationDelegate();

    ImageFetcher getImageFetcher();

    /** The observer is told once, when the page is destroyed. */
    void addDestructionObserver(DestructionObserver destructionObserver);
}
