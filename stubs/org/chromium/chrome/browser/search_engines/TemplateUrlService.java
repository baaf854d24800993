// Stand-in for Chromium's org.chromium.chrome.browser.search_engines.TemplateUrlService (Chromium is
// the browser host this app is built on and is not in the tree): the default search engine, here
// fixed, and observers of its changes.
package org.chromium.chrome.browser.search_engines;

import org.chromium.base.ObserverList;

public class TemplateUrlService {
    /** Told when the search engines change. */
    public interface TemplateUrlServiceObserver {
        void onTemplateURLServiceChanged();
    }

    private static TemplateUrlService sService;

    private final ObserverList<TemplateUrlServiceObserver> mObservers = new ObserverList<>();

    public static TemplateUrlService getInstance() {
        if (sService == null) sService = new TemplateUrlService();
        return sService;
    }

    public void addObserver(TemplateUrlServiceObserver observer) {
        mObservers.addObserver(observer);
    }

    public void removeObserver(TemplateUrlServiceObserver observer) {
        mObservers.removeObserver(observer);
    }

    /** The engine here is the app's own search (see the omnibox), not Google. */
    public boolean isDefaultSearchEngineGoogle() {
        return false;
    }
}
