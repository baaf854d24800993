// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SiteSuggestion (Chromium is the
// browser host this app is built on and is not in the tree): a suggested site.
package org.chromium.chrome.browser.suggestions;

public class SiteSuggestion {
    public static final int SOURCE_TOP_SITES = 0;

    public final String title;
    public final String url;
    public final int source;

    public SiteSuggestion(String title, String url, int source) {
        this.title = title;
        this.url = url;
        this.source = source;
    }
}
