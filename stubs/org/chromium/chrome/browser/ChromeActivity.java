// Stand-in for Chromium's org.chromium.chrome.browser.ChromeActivity (Chromium is the browser host
// this app is built on and is not in the tree): an activity with tabs. It inflates the host's main
// layout (toolbar with omnibox, content area), keeps the tab models, shows the selected tab's view
// (the new tab page, or a blank page: nothing renders web pages) and the omnibox's URL, and offers
// the app menu from getAppMenuLayoutId.
package org.chromium.chrome.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.chromium.base.DiscardableReferencePool;
import org.chromium.chrome.R;
import org.chromium.chrome.browser.appmenu.AppMenuPropertiesDelegate;
import org.chromium.chrome.browser.bookmarks.BookmarkModel;
import org.chromium.chrome.browser.compositor.CompositorViewHolder;
import org.chromium.chrome.browser.compositor.layouts.LayoutManagerChrome;
import org.chromium.chrome.browser.compositor.layouts.content.TabContentManager;
import org.chromium.chrome.browser.contextualsearch.ContextualSearchManager;
import org.chromium.chrome.browser.findinpage.FindToolbarManager;
import org.chromium.chrome.browser.fullscreen.ChromeFullscreenManager;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.omnibox.LocationBarLayout;
import org.chromium.chrome.browser.snackbar.SnackbarManager;
import org.chromium.chrome.browser.tab.EmptyTabObserver;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tab.TabObserver;
import org.chromium.chrome.browser.tabmodel.ChromeTabCreator;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.chrome.browser.toolbar.ToolbarLayout;
import org.chromium.chrome.browser.toolbar.ToolbarManager;
import org.chromium.ui.base.WindowAndroid;

public abstract class ChromeActivity extends AsyncInitializationActivity {
    private final DiscardableReferencePool mReferencePool = new DiscardableReferencePool();
    private final WindowAndroid mWindowAndroid = new WindowAndroid();
    private final ChromeFullscreenManager mFullscreenManager = new ChromeFullscreenManager();
    private final LayoutManagerChrome mLayoutManager = new LayoutManagerChrome();
    private final CompositorViewHolder mCompositorViewHolder =
            new CompositorViewHolder(mLayoutManager);
    private final TabContentManager mTabContentManager = new TabContentManager();
    private SnackbarManager mSnackbarManager;
    private ToolbarManager mToolbarManager;
    private FindToolbarManager mFindToolbarManager;
    private TabModelSelector mTabModelSelector;
    private ChromeTabCreator mRegularTabCreator;
    private ChromeTabCreator mIncognitoTabCreator;
    private ViewGroup mContentContainer;
    private AppMenuPropertiesDelegate mAppMenuPropertiesDelegate;
    private int mOrientation;

    /** Keeps the content area and the omnibox in step with the selected tab. */
    private final TabObserver mTabDisplayObserver = new EmptyTabObserver() {
        @Override
        public void onContentChanged(Tab tab) {
            updateContentView();
        }

        @Override
        public void onShown(Tab tab) {
            updateContentView();
        }

        @Override
        public void onUrlUpdated(Tab tab) {
            if (tab == getActivityTab()) getToolbarManager().getLocationBar().setUrl(tab.getUrl());
        }
    };

    @Override
    protected void inflateContent() {
        setContentView(R.layout.chromium_main);
    }

    @Override
    public void postInflationStartup() {
        super.postInflationStartup();
        mOrientation = getResources().getConfiguration().orientation;
        mSnackbarManager = new SnackbarManager(this);
        mToolbarManager = new ToolbarManager((ToolbarLayout) findViewById(R.id.toolbar),
                (LocationBarLayout) findViewById(R.id.location_bar));
        mFindToolbarManager = new FindToolbarManager(mToolbarManager);
        mContentContainer = findViewById(R.id.content_container);
    }

    @Override
    public void finishNativeInitialization() {
        super.finishNativeInitialization();
        mTabModelSelector = new TabModelSelector(this);
        mTabModelSelector.addObserver(new org.chromium.chrome.browser.tabmodel.TabModelSelectorObserver() {
            @Override
            public void onChange() {}

            @Override
            public void onNewTabCreated(Tab tab) {
                tab.addObserver(mTabDisplayObserver);
            }

            @Override
            public void onTabModelSelected(TabModel newModel, TabModel oldModel) {
                updateContentView();
            }

            @Override
            public void onTabStateInitialized() {}
        });
        mRegularTabCreator = new ChromeTabCreator(mTabModelSelector, false);
        mIncognitoTabCreator = new ChromeTabCreator(mTabModelSelector, true);
        mAppMenuPropertiesDelegate = createAppMenuPropertiesDelegate();
    }

    /** Shows the selected tab's view in the content area (the tab switcher, while it shows). */
    protected void updateContentView() {
        if (mContentContainer == null) return;
        View view = mLayoutManager.overviewVisible() ? getOverviewView() : null;
        if (view == null) {
            Tab tab = getActivityTab();
            view = tab == null ? null : tab.getView();
        }
        if (view != null && view.getParent() == mContentContainer) return;
        mContentContainer.removeAllViews();
        if (view == null) return;
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        mContentContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Tab tab = getActivityTab();
        if (tab == null) return;
        mToolbarManager.getLocationBar().setUrl(tab.getUrl());
        if (tab.getNativePage() instanceof NewTabPage) {
            ((NewTabPage) tab.getNativePage()).setFakeboxDelegate(mToolbarManager.getLocationBar());
        }
    }

    /** The tab switcher's view; none here (see ChromeTabbedActivity). */
    protected View getOverviewView() {
        return null;
    }

    public Tab getActivityTab() {
        return mTabModelSelector == null ? null : mTabModelSelector.getCurrentTab();
    }

    public TabModelSelector getTabModelSelector() {
        return mTabModelSelector;
    }

    public TabModel getCurrentTabModel() {
        return mTabModelSelector.getCurrentModel();
    }

    public ChromeTabCreator getTabCreator(boolean incognito) {
        return incognito ? mIncognitoTabCreator : mRegularTabCreator;
    }

    public ChromeTabCreator getCurrentTabCreator() {
        return getTabCreator(mTabModelSelector.getCurrentModel().isIncognito());
    }

    public DiscardableReferencePool getReferencePool() {
        return mReferencePool;
    }

    public SnackbarManager getSnackbarManager() {
        return mSnackbarManager;
    }

    public ToolbarManager getToolbarManager() {
        return mToolbarManager;
    }

    public FindToolbarManager getFindToolbarManager() {
        return mFindToolbarManager;
    }

    public ChromeFullscreenManager getFullscreenManager() {
        return mFullscreenManager;
    }

    public CompositorViewHolder getCompositorViewHolder() {
        return mCompositorViewHolder;
    }

    public LayoutManagerChrome getLayoutManager() {
        return mLayoutManager;
    }

    public TabContentManager getTabContentManager() {
        return mTabContentManager;
    }

    public WindowAndroid getWindowAndroid() {
        return mWindowAndroid;
    }

    /** Pages are not rendered here, so there is no contextual search. */
    public ContextualSearchManager getContextualSearchManager() {
        return null;
    }

    /** Bookmarks the tab's page. */
    public void addOrEditBookmark(Tab tab) {
        new BookmarkModel().addBookmark(tab);
    }

    /** Shares the current tab's URL through the system's share sheet. */
    public void onShareMenuItemSelected(boolean shareDirectly, boolean isIncognito) {
        Tab tab = getActivityTab();
        if (tab == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, tab.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, tab.getUrl());
        startActivity(Intent.createChooser(intent, getString(R.string.share_link_chooser_title)));
    }

    /** Colours the status bar like the toolbar; black for incognito tabs. */
    public void setStatusBarColor(Tab tab, int color) {
        getWindow().setStatusBarColor(tab != null && tab.isIncognito() ? Color.BLACK : color);
    }

    /** Called by the omnibox when it gains or loses focus; a new tab page shows the change. */
    public void onUrlBarFocusChanged(boolean hasFocus) {
        Tab tab = getActivityTab();
        if (tab != null && tab.getNativePage() instanceof NewTabPage) {
            ((NewTabPage) tab.getNativePage()).setUrlFocusChangeAnimationPercent(hasFocus ? 1f : 0f);
        }
        onOmniboxFocusChanged(hasFocus);
    }

    protected void onOmniboxFocusChanged(boolean hasFocus) {}

    public void onOrientationChange(int orientation) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            onOrientationChange(mOrientation);
        }
    }

    /** The menu resource of the app menu. */
    protected abstract int getAppMenuLayoutId();

    protected AppMenuPropertiesDelegate createAppMenuPropertiesDelegate() {
        return new AppMenuPropertiesDelegate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getAppMenuLayoutId(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mAppMenuPropertiesDelegate != null) mAppMenuPropertiesDelegate.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuOrKeyboardAction(item.getItemId(), true) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        mWindowAndroid.onContextMenuClosed();
    }

    /** Handles a menu item or shortcut; true when handled. The host has no items of its own. */
    public boolean onMenuOrKeyboardAction(int id, boolean fromMenu) {
        return false;
    }
}
