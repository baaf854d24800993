// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.MostVisitedSites (Chromium is the
// browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.suggestions;

import java.util.List;

public interface MostVisitedSites {
    /** Told of the most visited sites, and of icons becoming available. */
    interface Observer {
        void onSiteSuggestionsAvailable(List<SiteSuggestion> siteSuggestions);
        void onIconMadeAvailable(String siteUrl);
    }

    void setObserver(Observer observer, int numSites);

    void destroy();
}
