// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.Tile (Chromium is the browser host
// this app is built on and is not in the tree): a most-visited tile on the new tab page.
package org.chromium.chrome.browser.suggestions;

public class Tile {
    private final SiteSuggestion mSiteData;

    public Tile(SiteSuggestion siteData) {
        mSiteData = siteData;
    }

    public String getUrl() {
        return mSiteData.url;
    }
}
