/*
 * Hosts the browser's new tab page as a native page. The constructor builds the suggestions
 * manager, the tile group delegate and the AlraRelNewTabPageView, wires them to the active tab,
 * and afterwards most calls forward search box, focus animation and thumbnail work to the view. A
 * tab observer records shown and hidden timings, and when a load starts it saves the view's scroll
 * position into the last committed navigation entry; the constructor reads that value back when
 * the page is rebuilt for the entry. The two inner classes share mIsDestroyed with the page, and
 * once destroy() sets it, their guarded callbacks return early. destroy() expects the view to be
 * detached from its window and to be called only once.
 */
package com.alrarel.browser.ntp;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.helpers.NightModeHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.base.DiscardableReferencePool;
import org.chromium.base.Log;
import org.chromium.base.TraceEvent;
import org.chromium.base.metrics.RecordHistogram;
import org.chromium.base.metrics.RecordUserAction;
import org.chromium.chrome.R;
import org.chromium.chrome.browser.ChromeActivity;
import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.NativePageHost;
import org.chromium.chrome.browser.compositor.layouts.content.InvalidationAwareThumbnailProvider;
import org.chromium.chrome.browser.download.DownloadManagerService;
import org.chromium.chrome.browser.metrics.StartupMetrics;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.ntp.NewTabPageUma;
import org.chromium.chrome.browser.ntp.NewTabPageView;
import org.chromium.chrome.browser.ntp.snippets.SuggestionsSource;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.search_engines.TemplateUrlService;
import org.chromium.chrome.browser.snackbar.SnackbarManager;
import org.chromium.chrome.browser.suggestions.SuggestionsDependencyFactory;
import org.chromium.chrome.browser.suggestions.SuggestionsEventReporter;
import org.chromium.chrome.browser.suggestions.SuggestionsMetrics;
import org.chromium.chrome.browser.suggestions.SuggestionsNavigationDelegate;
import org.chromium.chrome.browser.suggestions.SuggestionsNavigationDelegateImpl;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegateImpl;
import org.chromium.chrome.browser.suggestions.Tile;
import org.chromium.chrome.browser.suggestions.TileGroup;
import org.chromium.chrome.browser.suggestions.TileGroupDelegateImpl;
import org.chromium.chrome.browser.sync.SyncSessionsMetrics;
import org.chromium.chrome.browser.tab.EmptyTabObserver;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tab.TabObserver;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.chrome.browser.util.FeatureUtilities;
import org.chromium.chrome.browser.vr_shell.VrShellDelegate;
import org.chromium.content_public.browser.NavigationController;
import org.chromium.content_public.browser.NavigationEntry;
import org.chromium.net.NetworkChangeNotifier;
import org.chromium.ui.base.DeviceFormFactor;

/**
 * Provides functionality when the user interacts with the NewTabPage
 */
public class AlraRelNewTabPage
    extends NewTabPage implements NativePage, InvalidationAwareThumbnailProvider,
        TemplateUrlService.TemplateUrlServiceObserver {
    private static final String TAG = AlraRelNewTabPage.class.getSimpleName();

    // The pattern we use to decide if an URL should be handled by the AlraRelNewTabPage.
    public static final Pattern ALRAREL_NTP_PATTERN = Pattern.compile("^(mcent|http)s?://newtab/?$");

    // The key used to store the scroll position in the navigation entry when navigating away
    private static final String NAVIGATION_ENTRY_SCROLL_POSITION_KEY = "NewTabPageScrollPosition";

    /**
     * Resolved once from resources in the constructor; getThemeColor chooses between the two
     * colors.
     */
    private final String mTitle;
    private final int mBackgroundColor;
    private final int mThemeColor;

    /**
     * Shares the page's state through the outer instance; destroy() calls its onDestroy().
     */
    private final AlraRelNewTabPageManagerImpl mNewTabPageManager;
    private final Tab mTab;
    private final TileGroup.Delegate mTileGroupDelegate;
    /**
     * Not final because destroy() clears it after removing it from mTab.
     */
    private TabObserver mTabObserver;

    private final AlraRelNewTabPageView mNewTabPageView;
    /**
     * Null until setFakeboxDelegate is called; the manager treats null as having no search box to
     * focus or compare against.
     */
    private NewTabPage.FakeboxDelegate mFakeboxDelegate;

    /**
     * updateSearchProviderHasLogo only ever sets false; the value is handed to the view at
     * construction.
     */
    private boolean mSearchProviderHasLogo;

    /**
     * Set at the end of destroy(); the guarded manager and tile callbacks check it before doing
     * any work.
     */
    private boolean mIsDestroyed;

    /**
     * Whether the page is loaded. This starts as false and is set once the manager reports
     * that loading is complete.
     */
    private boolean mIsLoaded;

    /**
     * Starting point of the load time that onLoadingComplete records as Tab.NewTabOnload.
     */
    private final long mConstructedTimeNs = System.nanoTime();

    /**
     * Set by recordNTPShown and used as the start for NewTabPage.TimeSpent and
     * NewTabPage.MostVisitedTime; it stays zero until the page is first recorded as shown.
     */
    private long mLastShownTimeNs;

    /**
     * Suggestions UI delegate that also answers the view's page-level questions by reading the
     * outer page's fields.
     */
    class AlraRelNewTabPageManagerImpl
        extends SuggestionsUiDelegateImpl implements NewTabPageView.NewTabPageManager {
        public AlraRelNewTabPageManagerImpl(SuggestionsSource suggestionsSource,
                SuggestionsEventReporter eventReporter, SuggestionsNavigationDelegate navigationDelegate,
                Profile profile, NativePageHost nativePageHost, DiscardableReferencePool referencePool,
                SnackbarManager snackbarManager) {
            super(suggestionsSource, eventReporter, navigationDelegate, profile,
                    nativePageHost, referencePool, snackbarManager);
        }

        @Override
        public boolean isLocationBarShownInNTP() {
            // True only for a page that is not destroyed, is in single URL bar mode, and whose
            // view has URL focus animations enabled; getThemeColor depends on this result.
            return !mIsDestroyed
                    && isInSingleUrlBarMode()
                    && !mNewTabPageView.urlFocusAnimationsDisabled();
        }

        @Override
        public boolean isVoiceSearchEnabled() {
            // Voice search is reported as off in every case.
            return false;
        }

        /**
         * Does nothing on a destroyed page, in VR, or before a fakebox delegate is set; otherwise
         * it starts voice recognition or requests URL bar focus with pastedText.
         */
        public void focusSearchBox(boolean beginVoiceSearch, String pastedText) {
            if (mIsDestroyed) return;
            if (VrShellDelegate.isInVr()) return;
            if (mFakeboxDelegate == null) return;
            if (beginVoiceSearch) {
                mFakeboxDelegate.startVoiceRecognition();
            } else {
                mFakeboxDelegate.requestUrlFocusFromFakebox(pastedText);
            }
        }

        @Override
        public boolean isCurrentPage() {
            return !mIsDestroyed && mFakeboxDelegate != null && mFakeboxDelegate.isCurrentPage(AlraRelNewTabPage.this);
        }

        @Override
        public void onLoadingComplete() {
            if (mIsDestroyed) return;
            // Nanoseconds since construction divided by 1,000,000 give milliseconds, e.g.
            // 250,000,000 ns is recorded as 250 ms.
            RecordHistogram.recordTimesHistogram("Tab.NewTabOnload",
                    (System.nanoTime() - mConstructedTimeNs) / 1000000L,
                    TimeUnit.MILLISECONDS);
            // From here on the tab observer records shown and hidden timings, and destroy()
            // records the interaction time.
            mIsLoaded = true;
            StartupMetrics.getInstance().recordOpenedNTP();
            NewTabPageUma.recordNTPImpression(0);
            // A tab that is visible when loading ends starts its shown interval here; a hidden tab
            // gets it later from the observer's onShown.
            if (!mTab.isHidden()) recordNTPShown();
            SyncSessionsMetrics.recordYoungestForeignTabAgeOnNTP();
        }
    }

    /**
     * Tile delegate that ignores callbacks after destroy and tells the view when tiles have
     * arrived.
     */
    private class AlraRelNewTabPageTileGroupDelegate extends TileGroupDelegateImpl {
        private AlraRelNewTabPageTileGroupDelegate(ChromeActivity activity,
                Profile profile, SuggestionsNavigationDelegate navigationDelegate) {
            super(activity, profile, navigationDelegate, activity.getSnackbarManager());
        }

        @Override
        public void onLoadingComplete(List<Tile> tiles) {
            if (mIsDestroyed) return;
            super.onLoadingComplete(tiles);
            // The view is told only after the base class has handled the tiles.
            mNewTabPageView.onTilesLoaded();
        }

        @Override
        public void openMostVisitedItem(int windowDisposition, Tile tile) {
            if (mIsDestroyed) return;
            super.openMostVisitedItem(windowDisposition, tile);
            // The time from showing to click is skipped when the disposition is 6; every other
            // disposition records the elapsed nanoseconds since mLastShownTimeNs.
            if (windowDisposition != 6) {
                RecordHistogram.recordMediumTimesHistogram("NewTabPage.MostVisitedTime",
                        System.nanoTime() - mLastShownTimeNs, TimeUnit.NANOSECONDS);
            }
        }
    }

    /**
     * Constructs a NewTabPage.
     * @param activity The activity used to create the new tab page's View.
     * @param nativePageHost The host view for the emerging new tab page.
     */
    public AlraRelNewTabPage(ChromeActivity activity, NativePageHost nativePageHost, TabModelSelector tabModelSelector) {
        // Closed by TraceEvent.end as the last step of the constructor.
        TraceEvent.begin(TAG);

        // The tab is read first because its profile feeds every suggestions object built below.
        mTab = nativePageHost.getActiveTab();
        Profile profile = mTab.getProfile();

        SuggestionsDependencyFactory depsFactory = SuggestionsDependencyFactory.getInstance();
        SuggestionsSource suggestionsSource = depsFactory.createSuggestionSource(profile);
        SuggestionsEventReporter eventReporter = depsFactory.createEventReporter();

        // One navigation delegate is shared by the manager and the tile delegate.
        SuggestionsNavigationDelegateImpl navigationDelegate =
            new SuggestionsNavigationDelegateImpl(activity, profile, nativePageHost, tabModelSelector);

        mNewTabPageManager = new AlraRelNewTabPageManagerImpl(suggestionsSource, eventReporter, navigationDelegate,
            profile, nativePageHost, activity.getReferencePool(), activity.getSnackbarManager());

        mTileGroupDelegate = new AlraRelNewTabPageTileGroupDelegate(activity, profile, navigationDelegate);

        mTitle = activity.getResources().getString(R.string.button_new_tab);
        mBackgroundColor = ApiCompatibilityUtils.getColor(activity.getResources(), R.color.ntp_bg);
        mThemeColor = ApiCompatibilityUtils.getColor(
                activity.getResources(), R.color.default_primary_color);

        // Listen to changes in the TemplateUrlService.
        TemplateUrlService.getInstance().addObserver(this);

        // Records shown / hidden metrics and stores the scroll position when navigating away.
        mTabObserver = new EmptyTabObserver() {
            @Override
            public void onShown(Tab tab) {
                // Before loading completes, onLoadingComplete takes care of the shown timing
                // instead.
                if (mIsLoaded) recordNTPShown();
                if ((activity instanceof AlraRelBrowserActivity && ((AlraRelBrowserActivity)activity).isPartialVisible())) {
                    // The night mode overlay is left as is while the activity is only partially visible.
                } else {
                    NightModeHelper.showHideNightModeOverlay(activity);
                }
            }

            @Override
            public void onHidden(Tab tab) {
                // Hidden timing is recorded only after load, matching the shown side, so
                // mLastShownTimeNs has been set by then.
                if (mIsLoaded) recordNTPHidden();
            }

            @Override
            public void onPageLoadStarted(Tab tab, String url) {
                // The view returns -1 when there is no position to save; without web contents
                // there is no navigation entry to write to.
                int scrollPosition = mNewTabPageView.getScrollPosition();
                if (scrollPosition == -1 || mTab.getWebContents() == null) return;
                NavigationController controller =
                        mTab.getWebContents().getNavigationController();
                int index = controller.getLastCommittedEntryIndex();
                NavigationEntry controllerEntry = controller.getEntryAtIndex(index);
                if (controllerEntry == null) return;

                // The position is written only when the last committed entry is a new tab page
                // URL, so entries of other pages are left unchanged.
                if (isNTPUrl(controllerEntry.getUrl())) {
                    // Stored as text, e.g. 420 becomes "420", which
                    // getScrollPositionFromNavigationEntry parses back.
                    controller.setEntryExtraData(
                            index, NAVIGATION_ENTRY_SCROLL_POSITION_KEY,
                            Integer.toString(scrollPosition));
                }
            }
        };
        mTab.addObserver(mTabObserver);

        // Must run before initialize, which receives mSearchProviderHasLogo.
        updateSearchProviderHasLogo();
        mNewTabPageView = (AlraRelNewTabPageView) LayoutInflater.from(activity).inflate(
                com.alrarel.browser.R.layout.alrarel_new_tab_page_view, null);
        // The last argument restores a saved scroll position, or passes -1 when none is stored.
        mNewTabPageView.initialize(mNewTabPageManager, mTab, mTileGroupDelegate,
                mSearchProviderHasLogo, TemplateUrlService.getInstance().isDefaultSearchEngineGoogle(), getScrollPositionFromNavigationEntry());

        eventReporter.onSurfaceOpened();

        DownloadManagerService.getDownloadManagerService()
                .checkForExternallyRemovedDownloads(false);

        // Records whether the device was online when the page was built.
        RecordHistogram.recordBooleanHistogram(
                "NewTabPage.MobileIsUserOnline", NetworkChangeNotifier.isOnline());

        NewTabPageUma.recordLoadType(activity);
        TraceEvent.end(TAG);
    }

    public AlraRelNewTabPageView getAlraRelNewTabPageView(){ return mNewTabPageView;}

    @Override
    public void setUrlFocusAnimationsDisabled(boolean disable) {
        mNewTabPageView.setUrlFocusAnimationsDisabled(disable);
    }

    private boolean isInSingleUrlBarMode() {
        // Single URL bar mode applies to phones without Chrome Home.
        return !DeviceFormFactor.isTablet() && !FeatureUtilities.isChromeHomeEnabled();
    }

    @Override
    public boolean isLoadedForTests() {
        return mIsLoaded;
    }

    /**
     * Always sets false; onSearchEngineUpdated passes the result on to the view.
     */
    private void updateSearchProviderHasLogo() {
        mSearchProviderHasLogo = false;
    }

    private void onSearchEngineUpdated() {
        updateSearchProviderHasLogo();
        mNewTabPageView.setSearchProviderHasLogo(mSearchProviderHasLogo);
    }

    @Override
    public void onTemplateURLServiceChanged() {}

    @Override
    public void setUrlFocusChangeAnimationPercent(float percent) {
        mNewTabPageView.setUrlFocusChangeAnimationPercent(percent);
    }

    @Override
    public void getSearchBoxBounds(Rect bounds, Point padding) {
        mNewTabPageView.getSearchBoxBounds(bounds, padding);
    }

    @Override
    public void setSearchBoxAlpha(float alpha) {
        mNewTabPageView.setSearchBoxAlpha(alpha);
    }

    @Override
    public void setSearchProviderLogoAlpha(float alpha) {}

    @Override
    public boolean isLocationBarShownInNTP() {
        return mNewTabPageManager.isLocationBarShownInNTP();
    }

    @Override
    public void setSearchBoxScrollListener(OnSearchBoxScrollListener listener) {
        mNewTabPageView.setSearchBoxScrollListener(listener);
    }

    @Override
    public void setFakeboxDelegate(NewTabPage.FakeboxDelegate fakeboxDelegate) {
        // A null delegate is accepted; focusSearchBox then does nothing and isCurrentPage returns
        // false.
        mFakeboxDelegate = fakeboxDelegate;
        if (mFakeboxDelegate != null) {
            // Brings the view in line with the URL bar: 1.0 when the bar already has focus, 0.0
            // otherwise.
            mNewTabPageView.setUrlFocusChangeAnimationPercent(fakeboxDelegate.isUrlBarFocused() ? 1.0f : 0.0f);
        }
    }

    @Override
    public void destroy() {
        // These checks run only when assertions are enabled; they reject a second destroy and a
        // destroy while the view is still attached.
        assert !mIsDestroyed;
        assert !ViewCompat.isAttachedToWindow(getView())
                : "Destroy called before removed from window";
        // A loaded, visible page closes its time-spent interval here because no onHidden reaches
        // this page once the observer is removed below.
        if (mIsLoaded && !mTab.isHidden()) recordNTPInteractionTime();
        mNewTabPageManager.onDestroy();
        mTileGroupDelegate.destroy();
        TemplateUrlService.getInstance().removeObserver(this);
        mTab.removeObserver(mTabObserver);
        mTabObserver = null;
        // Set after every listener has been removed, so the guarded inner callbacks stop from this
        // point on.
        mIsDestroyed = true;
    }

    @Override
    public String getUrl() {
        // A fixed internal URL, whatever scheme matched ALRAREL_NTP_PATTERN.
        return "chrome-native://newtab/";
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public View getView() {
        return mNewTabPageView;
    }

    public boolean needsToolbarShadow() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public String getHost() {
        return "newtab";
    }

    @Override
    public void updateForUrl(String url) {}

    @Override
    public boolean shouldCaptureThumbnail() {
        return mNewTabPageView.shouldCaptureThumbnail();
    }

    @Override
    public void captureThumbnail(Canvas canvas) {
        mNewTabPageView.captureThumbnail(canvas);
    }

    public void setRecyclerViewContentChanged(boolean didContentChange) {
        mNewTabPageView.setRecyclerViewContentChanged(didContentChange);
    }

    @Override
    public int getThemeColor() {
        // While the location bar is shown inside the page the page background color is returned;
        // otherwise the default primary color is returned.
        return isLocationBarShownInNTP() ? mBackgroundColor : mThemeColor;
    }

    private void recordNTPShown() {
        // Starts the interval that recordNTPHidden, recordNTPInteractionTime and the most-visited
        // click timing measure.
        mLastShownTimeNs = System.nanoTime();
        RecordUserAction.record("MobileNTPShown");
    }

    private void recordNTPHidden() {
        // Closes the interval begun by the last recordNTPShown and also reports the surface as
        // hidden.
        RecordHistogram.recordMediumTimesHistogram("NewTabPage.TimeSpent",
                System.nanoTime() - mLastShownTimeNs, TimeUnit.NANOSECONDS);
        SuggestionsMetrics.recordSurfaceHidden();
    }

    /**
     * Records a histogram value for the total amount of time spent on the NTP.
     */
    private void recordNTPInteractionTime() {
        RecordHistogram.recordMediumTimesHistogram("NewTabPage.TimeSpent",
                System.nanoTime() - mLastShownTimeNs, TimeUnit.NANOSECONDS);
    }

    /**
     * Returns -1 when there are no web contents, nothing is stored under the key for the last
     * committed entry, or the stored text is not an integer; e.g. "420" gives 420, while "abc" is
     * logged and gives -1.
     */
    private int getScrollPositionFromNavigationEntry() {
        int scrollPosition = -1;
        if(mTab.getWebContents() != null) {
            NavigationController controller =
                mTab.getWebContents().getNavigationController();
            String scrollPositionStr = controller.getEntryExtraData(controller.getLastCommittedEntryIndex(), NAVIGATION_ENTRY_SCROLL_POSITION_KEY);
            if(!TextUtils.isEmpty(scrollPositionStr)) {
                try {
                    scrollPosition = Integer.parseInt(scrollPositionStr);
                } catch (NumberFormatException e) {
                    Log.w(TAG,"Bad data found for scroll position: %s", scrollPositionStr, e);
                }
            }
        }

        return scrollPosition;
    }
}
