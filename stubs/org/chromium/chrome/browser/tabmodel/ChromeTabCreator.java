// Stand-in for Chromium's org.chromium.chrome.browser.tabmodel.ChromeTabCreator (Chromium is the
// browser host this app is built on and is not in the tree): opens new tabs of one kind.
package org.chromium.chrome.browser.tabmodel;

import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

public class ChromeTabCreator {
    private final TabModelSelector mSelector;
    private final boolean mIncognito;

    public ChromeTabCreator(TabModelSelector selector, boolean incognito) {
        mSelector = selector;
        mIncognito = incognito;
    }

    public Tab createNewTab(LoadUrlParams params, TabModel.TabLaunchType type, Tab parent) {
        return mSelector.openNewTab(params, type, parent, mIncognito);
    }

    public Tab launchUrl(String url, TabModel.TabLaunchType type) {
        return createNewTab(new LoadUrlParams(url, PageTransition.LINK), type, null);
    }

    /** Opens a new tab on the new tab page. */
    public Tab launchNTP() {
        return launchUrl(UrlConstants.NTP_URL, TabModel.TabLaunchType.FROM_CHROME_UI);
    }
}
