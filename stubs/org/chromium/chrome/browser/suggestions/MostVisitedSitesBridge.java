// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.MostVisitedSitesBridge (Chromium is
// the browser host this app is built on and is not in the tree): the sites the tabs loaded most
// often in this process, most visited first (ties: first visited first), as source 0.
package org.chromium.chrome.browser.suggestions;

import org.chromium.base.ThreadUtils;
import org.chromium.chrome.browser.profiles.Profile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MostVisitedSitesBridge implements MostVisitedSites {
    private static final Map<String, int[]> sVisitCounts = new LinkedHashMap<>();
    private static final Map<String, String> sTitles = new LinkedHashMap<>();

    private Observer mObserver;

    public MostVisitedSitesBridge(Profile profile) {}

    /** Called by the host's tab each time a web page finishes loading. */
    public static synchronized void recordVisit(String url, String title) {
        int[] count = sVisitCounts.get(url);
        if (count == null) sVisitCounts.put(url, count = new int[1]);
        count[0]++;
        sTitles.put(url, title);
    }

    private static synchronized List<SiteSuggestion> getMostVisited(int numSites) {
        List<String> urls = new ArrayList<>(sVisitCounts.keySet());
        // Stable sort: equal counts keep the order of first visit.
        urls.sort((a, b) -> sVisitCounts.get(b)[0] - sVisitCounts.get(a)[0]);
        List<SiteSuggestion> result = new ArrayList<>();
        for (String url : urls.subList(0, Math.min(numSites, urls.size()))) {
            result.add(new SiteSuggestion(sTitles.get(url), url, SiteSuggestion.SOURCE_TOP_SITES));
        }
        return result;
    }

    /** The observer gets the current list once, on the UI thread. */
    @Override
    public void setObserver(Observer observer, int numSites) {
        mObserver = observer;
        ThreadUtils.postOnUiThread(() -> {
            if (mObserver != null) mObserver.onSiteSuggestionsAvailable(getMostVisited(numSites));
        });
    }

    @Override
    public void destroy() {
        mObserver = null;
    }
}
