// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsNavigationDelegateImpl
// (Chromium is the browser host this app is built on and is not in the tree): opens a URL in the
// page's tab for the current-tab disposition, else in a new tab.
package org.chromium.chrome.browser.suggestions;

import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.NativePageHost;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.WindowOpenDisposition;

public class SuggestionsNavigationDelegateImpl implements SuggestionsNavigationDelegate {
    private final NativePageHost mHost;
    private final TabModelSelector mTabModelSelector;

    public SuggestionsNavigationDelegateImpl(ChromeActivity activity, Profile profile,
            NativePageHost host, TabModelSelector tabModelSelector) {
        mHost = host;
        mTabModelSelector = tabModelSelector;
    }

    @Override
    public void openUrl(int windowOpenDisposition, LoadUrlParams loadUrlParams) {
        Tab tab = mHost.getActiveTab();
        if (windowOpenDisposition == WindowOpenDisposition.CURRENT_TAB || mTabModelSelector == null) {
            tab.loadUrl(loadUrlParams);
        } else {
            mTabModelSelector.openNewTab(loadUrlParams, TabModel.TabLaunchType.FROM_LINK, tab,
                    tab.isIncognito());
        }
    }
}
