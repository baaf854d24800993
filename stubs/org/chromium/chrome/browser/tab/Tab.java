// Stand-in for Chromium's org.chromium.chrome.browser.tab.Tab (Chromium is the browser host this app
// is built on and is not in the tree). A tab holds its URL, title and history. Nothing renders web
// pages here: loading a URL records it and tells the tab's observers, as the host would (load URL,
// page load started, URL and title updated, then page load finished on a later turn of the UI
// thread). The new-tab URL shows the app's new tab page; the app's own URLs open its screens. Each
// tab gets the app's page-load observer, as the host gives it.
package org.chromium.chrome.browser.tab;

import android.view.View;
import android.widget.FrameLayout;

import org.chromium.base.ObserverList;
import org.chromium.base.ThreadUtils;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.HostCalls;
import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.NativePageHost;
import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.suggestions.MostVisitedSitesBridge;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.content_public.browser.NavigationController;
import org.chromium.content_public.browser.WebContents;
import org.chromium.ui.base.WindowAndroid;

public class Tab implements NativePageHost {
    public static final int INVALID_TAB_ID = -1;
    /** The load type the host reports to onLoadUrl: a plain page load. */
    public static final int PAGE_LOAD = 0;

    private static int sNextId;

    private final int mId = sNextId++;
    private final ChromeActivity mActivity;
    private final boolean mIncognito;
    private final TabModelSelector mTabModelSelector;
    private final ObserverList<TabObserver> mObservers = new ObserverList<>();
    private final WebContents mWebContents = new WebContents();
    private final WindowAndroid mWindowAndroid;
    private NativePage mNativePage;
    private View mBlankView;
    private String mUrl = "";
    private String mTitle = "";
    private boolean mHidden = true;
    private boolean mUseDesktopUserAgent;
    private boolean mDestroyed;
    private long mBookmarkId = -1;

    public Tab(ChromeActivity activity, boolean incognito, TabModelSelector tabModelSelector) {
        mActivity = activity;
        mIncognito = incognito;
        mTabModelSelector = tabModelSelector;
        mWindowAndroid = activity.getWindowAndroid();
        TabObserver appObserver = HostCalls.createTabObserver();
        if (appObserver != null) addObserver(appObserver);
    }

    public int getId() {
        return mId;
    }

    public ChromeActivity getActivity() {
        return mActivity;
    }

    @Override
    public Tab getActiveTab() {
        return this;
    }

    public boolean isIncognito() {
        return mIncognito;
    }

    public Profile getProfile() {
        Profile profile = Profile.getLastUsedProfile();
        return mIncognito ? profile.getOffTheRecordProfile() : profile;
    }

    public void addObserver(TabObserver observer) {
        mObservers.addObserver(observer);
    }

    public void removeObserver(TabObserver observer) {
        mObservers.removeObserver(observer);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public WebContents getWebContents() {
        return mDestroyed ? null : mWebContents;
    }

    public WindowAndroid getWindowAndroid() {
        return mWindowAndroid;
    }

    public NativePage getNativePage() {
        return mNativePage;
    }

    public boolean isNativePage() {
        return mNativePage != null;
    }

    /** The view to show for the tab: the native page's, or a blank page. */
    public View getView() {
        if (mNativePage != null) return mNativePage.getView();
        if (mBlankView == null) mBlankView = new FrameLayout(mActivity);
        return mBlankView;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /** Tabs here are never frozen (saved away without their contents). */
    public boolean isFrozen() {
        return false;
    }

    /** The bookmark of the tab's page, or -1. */
    public long getBookmarkId() {
        return mBookmarkId;
    }

    public void setBookmarkId(long bookmarkId) {
        mBookmarkId = bookmarkId;
    }

    public boolean getUseDesktopUserAgent() {
        return mUseDesktopUserAgent;
    }

    public void setUseDesktopUserAgent(boolean useDesktop, boolean reloadOnChange) {
        if (mUseDesktopUserAgent == useDesktop) return;
        mUseDesktopUserAgent = useDesktop;
        if (reloadOnChange) reload();
    }

    public boolean canGoBack() {
        return mWebContents.getNavigationController().canGoBack();
    }

    public boolean canGoForward() {
        return mWebContents.getNavigationController().canGoForward();
    }

    public void goBack() {
        if (canGoBack()) navigate(null, mWebContents.getNavigationController().goBack().getUrl());
    }

    public void goForward() {
        if (canGoForward()) navigate(null, mWebContents.getNavigationController().goForward().getUrl());
    }

    public void reload() {
        navigate(null, mUrl);
    }

    /**
     * Loads the URL as a new history entry. The app's own URLs open the app's screens instead, and
     * its new-tab URL loads the new tab page.
     */
    public int loadUrl(LoadUrlParams params) {
        if (HostCalls.openAppUrl(mActivity, params.getUrl())) return PAGE_LOAD;
        if (HostCalls.isAppNewTabUrl(params.getUrl())) {
            params = new LoadUrlParams(UrlConstants.NTP_URL, params.getTransitionType());
        }
        HostCalls.onLoadUrlForAdBlock(params);
        for (TabObserver o : mObservers) o.onLoadUrl(this, params, PAGE_LOAD);
        navigate(params, params.getUrl());
        return PAGE_LOAD;
    }

    /** Shows the URL; a new entry is committed only for a load (params not null). */
    private void navigate(LoadUrlParams params, final String url) {
        if (mDestroyed) return;
        for (TabObserver o : mObservers) o.onPageLoadStarted(this, url);
        for (TabObserver o : mObservers) o.onLoadStarted(this, true);
        NavigationController controller = mWebContents.getNavigationController();
        if (params != null) controller.commit(url);
        mUrl = url;
        updateNativePage(url);
        mTitle = mNativePage != null ? mNativePage.getTitle() : url;
        for (TabObserver o : mObservers) o.onUrlUpdated(this);
        for (TabObserver o : mObservers) o.onTitleUpdated(this);
        // The host reports the end of the load later, as a real load would.
        ThreadUtils.postOnUiThread(() -> {
            if (mDestroyed || !url.equals(mUrl)) return;
            if (mNativePage == null) MostVisitedSitesBridge.recordVisit(mUrl, mTitle);
            for (TabObserver o : mObservers) o.onLoadProgressChanged(this, 100);
            for (TabObserver o : mObservers) o.onPageLoadFinished(this);
            for (TabObserver o : mObservers) o.onLoadStopped(this, true);
        });
    }

    /** The new-tab URL gets the app's new tab page; other URLs none. */
    private void updateNativePage(String url) {
        NativePage previous = mNativePage;
        if (NewTabPage.isNTPUrl(url)) {
            if (previous != null && NewTabPage.isNTPUrl(previous.getUrl())) return;
            mNativePage = HostCalls.createNewTabPage(mActivity, this, mTabModelSelector);
        } else {
            mNativePage = null;
        }
        if (previous == mNativePage) return;
        for (TabObserver o : mObservers) o.onContentChanged(this);
        if (previous != null) previous.destroy();
    }

    /** Called by the tab model when the tab is selected. */
    public void show() {
        if (!mHidden) return;
        mHidden = false;
        for (TabObserver o : mObservers) o.onShown(this);
    }

    /** Called by the tab model when another tab is selected. */
    public void hide() {
        if (mHidden) return;
        mHidden = true;
        for (TabObserver o : mObservers) o.onHidden(this);
    }

    /** Called by the tab model when the tab is closed. */
    public void destroy() {
        mDestroyed = true;
        for (TabObserver o : mObservers) o.onDestroyed(this);
        NativePage page = mNativePage;
        mNativePage = null;
        if (page != null) {
            for (TabObserver o : mObservers) o.onContentChanged(this);
            page.destroy();
        }
    }
}
