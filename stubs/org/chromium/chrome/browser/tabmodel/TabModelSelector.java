// Stand-in for Chromium's org.chromium.chrome.browser.tabmodel.TabModelSelector (Chromium is the
// browser host this app is built on and is not in the tree): the regular and incognito tab models
// of an activity; it creates, selects and closes tabs.
package org.chromium.chrome.browser.tabmodel;

import org.chromium.base.ObserverList;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;

public class TabModelSelector {
    private final ChromeActivity mActivity;
    private final TabModel mRegularModel = new TabModel(false);
    private final TabModel mIncognitoModel = new TabModel(true);
    private final ObserverList<TabModelSelectorObserver> mObservers = new ObserverList<>();
    private boolean mIncognitoSelected;

    public TabModelSelector(ChromeActivity activity) {
        mActivity = activity;
    }

    public TabModel getModel(boolean incognito) {
        return incognito ? mIncognitoModel : mRegularModel;
    }

    public TabModel getCurrentModel() {
        return getModel(mIncognitoSelected);
    }

    public Tab getCurrentTab() {
        TabModel model = getCurrentModel();
        return model.getTabAt(model.index());
    }

    public void addObserver(TabModelSelectorObserver observer) {
        mObservers.addObserver(observer);
    }

    public void removeObserver(TabModelSelectorObserver observer) {
        mObservers.removeObserver(observer);
    }

    /** Switches between the regular and the incognito tabs. */
    public void selectModel(boolean incognito) {
        if (incognito == mIncognitoSelected) return;
        TabModel oldModel = getCurrentModel();
        Tab oldTab = getCurrentTab();
        mIncognitoSelected = incognito;
        if (oldTab != null) oldTab.hide();
        Tab tab = getCurrentTab();
        if (tab != null) tab.show();
        for (TabModelSelectorObserver o : mObservers) o.onTabModelSelected(getCurrentModel(), oldModel);
        for (TabModelSelectorObserver o : mObservers) o.onChange();
    }

    /** Opens a new selected tab in the regular or incognito model and loads the URL in it. */
    public Tab openNewTab(LoadUrlParams params, TabModel.TabLaunchType type, Tab parent,
            boolean incognito) {
        Tab tab = new Tab(mActivity, incognito, this);
        selectModel(incognito);
        getModel(incognito).addTab(tab, type);
        for (TabModelSelectorObserver o : mObservers) o.onNewTabCreated(tab);
        for (TabModelSelectorObserver o : mObservers) o.onChange();
        tab.loadUrl(params);
        return tab;
    }

    /** Closes the tab; closing the last incognito tab goes back to the regular tabs. */
    public boolean closeTab(Tab tab) {
        boolean closed = getModel(tab.isIncognito()).closeTab(tab);
        if (closed && tab.isIncognito() && mIncognitoModel.getCount() == 0) selectModel(false);
        if (closed) {
            for (TabModelSelectorObserver o : mObservers) o.onChange();
        }
        return closed;
    }
}
