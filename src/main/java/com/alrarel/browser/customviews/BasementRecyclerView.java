/*
 * Shows the basement menu as a RecyclerView and handles its item clicks. The adapter reports a
 * tapped BasementItem, and onItemClick runs the matching browser action against the activity's
 * current tab. It then either closes the partial basement or keeps it open. After each click an
 * event is counted with the item name and an optional status, such as the page URL or an enabled
 * or disabled value. A bookmark bridge is created lazily on the first bookmark add and destroyed
 * when the view leaves its window. The one spring system drives the row animations.
 */
package com.alrarel.browser.customviews;

import android.support.v7.widget.RecyclerView;

import com.facebook.rebound.SpringSystem;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.BasementRecyclerViewAdapter;
import com.alrarel.browser.adapters.BasementRecyclerViewAdapter.BasementRecyclerViewHolder;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.RateUsDialog;
import com.alrarel.browser.help.AlraRelBrowserHelpAndFeedback;
import com.alrarel.browser.helpers.FullScreenHelper;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.managers.AdBlockManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.basement.BasementItem;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.Locale;

import org.chromium.chrome.browser.accessibility.FontSizePrefs;
import org.chromium.chrome.browser.bookmarks.BookmarkBridge;
import org.chromium.chrome.browser.bookmarks.BookmarkUtils;
import org.chromium.chrome.browser.compositor.bottombar.OverlayPanel;
import org.chromium.chrome.browser.download.DownloadUtils;
import org.chromium.chrome.browser.history.HistoryManagerUtils;
import org.chromium.chrome.browser.offlinepages.OfflinePageOrigin;
import org.chromium.chrome.browser.offlinepages.downloads.OfflinePageDownloadBridge;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.webapps.AddToHomescreenManager;
import org.chromium.content_public.browser.LoadUrlParams;

public class BasementRecyclerView
        extends RecyclerView
        implements BasementRecyclerViewAdapter.ItemClickListener {

    /**
     * Supplies the current tab, the tab creators and the managers the actions use; it is set in
     * the constructor.
     */
    private AlraRelBrowserActivity mActivity = null;
    private SpringSystem mSpringSystem = null;
    /**
     * Null until the first ADD_BOOKMARK click that has a tab, and reset to null on detach.
     */
    private BookmarkBridge mBookmarkBridge = null;

    public BasementRecyclerView(AlraRelBrowserActivity context) {
        super(context);
        mActivity = context;
        // Use SpringSystem to create an after-effect when actions complete
        mSpringSystem = SpringSystem.create();
    }

    @Override
    public BasementRecyclerViewAdapter getAdapter() {
        // Narrowing the type lets callers use getPosition without a cast; this throws
        // ClassCastException if another adapter type was set.
        return (BasementRecyclerViewAdapter) super.getAdapter();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroying the bridge here ties it and its observer to the view's time in the window.
        // Nulling the field lets ADD_BOOKMARK build a new bridge if the view is attached again.
        if (mBookmarkBridge != null) {
            mBookmarkBridge.destroy();
            mBookmarkBridge = null;
        }
    }

    @Override
    public void onItemClick(final BasementItem basementItem, int position) {
        // Each action closes the menu unless its case clears this flag; ADD_BOOKMARK and SAVE_PAGE
        // clear it so their row animation and completed state stay visible. trackedStatus stays
        // null for items that report no status.
        boolean closeBasement = true;
        String trackedStatus = null;

        // May be null, so actions that need a tab check it first, while the others pass it on
        // unchanged.
        Tab currentTab = mActivity.getActivityTab();

        // Grab reference to current view holder
        final BasementRecyclerViewHolder currentHolder =
                (BasementRecyclerViewHolder) findViewHolderForAdapterPosition(position);

        switch (basementItem) {
            case SHARE:
                CounterClient.count(TrackingStrings.CONTENT_SHARING, TrackingStrings.BASEMENT,
                        TrackingStrings.INTENT);
                // The share runs in incognito mode when the current tab model is incognito; the
                // tracked status is the tab's URL, or null without a tab.
                mActivity.onShareMenuItemSelected(false,
                        mActivity.getCurrentTabModel().isIncognito());

                trackedStatus = currentTab != null ? currentTab.getUrl() : null;
                break;
            case FIND_IN_PAGE:
                mActivity.getFindToolbarManager().showToolbar();

                // Dismiss the contextual search panel if it is displayed
                if (mActivity.getContextualSearchManager() != null) {
                    mActivity.getContextualSearchManager().hideContextualSearch(
                            OverlayPanel.StateChangeReason.UNKNOWN);
                }
                break;
            case REQUEST_DESKTOP_SITE:
                if (currentTab != null) {
                    // Flips the desktop user agent setting. Web pages reload to apply it, native
                    // pages do not; for example, a mobile web page comes back as its desktop
                    // version.
                    boolean isRequestDesktopSite = !currentTab.getUseDesktopUserAgent();
                    boolean reloadOnChange = !currentTab.isNativePage();
                    currentTab.setUseDesktopUserAgent(isRequestDesktopSite, reloadOnChange);
                }
                break;
            case ADD_BOOKMARK:
                if (currentTab != null) {
                    // Setup observer to animate to change when observing change from add bookmark
                    if (mBookmarkBridge == null) {
                        // Found by the item's own adapter position and captured by the observer,
                        // so later model changes animate that row. Nothing animates if no holder
                        // was found at the first click.
                        final BasementRecyclerViewHolder holder =
                                (BasementRecyclerViewHolder) findViewHolderForAdapterPosition(
                                        getAdapter().getPosition(basementItem));

                        BookmarkBridge.BookmarkModelObserver bookmarkModelObserver =
                                new BookmarkBridge.BookmarkModelObserver() {
                            @Override
                            public void bookmarkModelChanged() {
                                // TODO: Currently the animation occurs whenever the bookmark
                                // model changes, which can include add, delete, and other
                                // types of changes. Need to figure a way to only do this when
                                // user actually adds a new bookmark
                                if (holder != null) {
                                    holder.animateSpring(mSpringSystem);
                                    // Update completed view
                                    currentHolder.setIsActionComplete(true);
                                }
                            }
                        };

                        // The bridge is created only once, so the observer is registered a single
                        // time and stays attached until this view is detached from its window.
                        mBookmarkBridge = new BookmarkBridge(currentTab.getProfile());
                        mBookmarkBridge.addObserver(bookmarkModelObserver);
                    }

                    // Runs after the observer is registered, so the model change from this add
                    // reaches it.
                    mActivity.addOrEditBookmark(currentTab);

                    trackedStatus = currentTab.getUrl();
                }
                closeBasement = false;
                break;
            case RECENT_TABS:
                if (currentTab != null) {
                    currentTab.loadUrl(new LoadUrlParams("chrome-native://recent-tabs/", 2));
                }
                break;
            case BOOKMARKS:
                BookmarkUtils.showBookmarkManager(mActivity);
                break;
            case DOWNLOADS:
                DownloadUtils.showDownloadManager(mActivity, currentTab);
                break;
            case HISTORY:
                HistoryManagerUtils.showHistoryManager(mActivity, currentTab);
                break;
            case NEW_TAB:
                // false selects the regular tab creator; the current tab is passed as the parent
                // of the new tab.
                mActivity.getTabCreator(false).createNewTab(
                        new LoadUrlParams("chrome-native://newtab/", 67108864),
                        TabModel.TabLaunchType.FROM_LINK,
                        currentTab);
                break;
            case NEW_INCOGNITO_TAB:
                // true selects the incognito tab creator, so the new tab page opens in incognito.
                mActivity.getTabCreator(true).createNewTab(
                        new LoadUrlParams("chrome-native://newtab/", 67108864),
                        TabModel.TabLaunchType.FROM_LINK,
                        currentTab);
                break;
            case HELP_AND_FEEDBACK:
                AlraRelBrowserHelpAndFeedback.launchFeedbackIntentWithParams(
                        mActivity.getTabCreator(false), currentTab);
                break;
            case INVITE_A_FRIEND:
                // Records in shared preferences that the share-with-friend entry was pressed,
                // before the referral flow starts.
                SharedPrefs.putBoolean("has_pressed_share_with_friend", true);
                ReferralManager.launchReferralFlow(mActivity);
                break;
            case RATE_APP:
                // Display the rate us dialog
                RateUsDialog rateUsDialog = RateUsDialog.newInstance();
                // closeBasement stays true, so the basement closes while the dialog shows.
                rateUsDialog.setRateUsTitleResId(R.string.rate_the_app);
                rateUsDialog.setRateUsSubtitleResId(R.string.rate_us_request_v2);
                DialogManager.showDialog(mActivity, rateUsDialog);

                // Dismiss the Menu
                break;
            case ADBLOCK:
                // The old value is read once, and the holder state and tracked status both use its
                // inverse. For example, if ad blocking was off, it is turned on, the row is marked
                // complete and ENABLED is counted.
                boolean isAdBlockEnabled = AdBlockManager.isAdBlockEnabled();
                AdBlockManager.setAdBlockEnabled(!isAdBlockEnabled);

                currentHolder.setIsActionComplete(!isAdBlockEnabled);

                trackedStatus = !isAdBlockEnabled
                        ? TrackingStrings.ENABLED.value() : TrackingStrings.DISABLED.value();
                break;
            case SAVE_PAGE:
                if (currentTab != null) {
                    trackedStatus = currentTab.getUrl();

                    // The row animates before the download starts; the tapped row is then marked
                    // complete and disabled.
                    final BasementRecyclerViewHolder holder =
                            (BasementRecyclerViewHolder) findViewHolderForAdapterPosition(
                                    getAdapter().getPosition(basementItem));

                    if (holder != null) {
                        holder.animateSpring(mSpringSystem);
                    }

                    OfflinePageOrigin origin = new OfflinePageOrigin();
                    OfflinePageDownloadBridge.startDownload(currentTab, origin);

                    currentHolder.setIsActionComplete(true);
                    currentHolder.setEnabled(false, true);
                }
                closeBasement = false;
                break;
            case ADD_TO_HOME_SCREEN:
                if (currentTab != null) {
                    new AddToHomescreenManager(mActivity, currentTab).start();
                }
                break;
            case REFRESH:
                if (currentTab != null) {
                    currentTab.reload();
                }
                break;
            case NIGHT_MODE:
                // The status is read back after the toggle, so it reports the new night mode
                // state.
                NightModeHelper.toggleNightMode(mActivity);

                trackedStatus = NightModeHelper.isNightModeOn() ?
                        TrackingStrings.ENABLED.value() : TrackingStrings.DISABLED.value();
                break;
            case FULLSCREEN:
                // As with night mode, the status is read after the toggle and reflects the new
                // full screen state.
                FullScreenHelper.toggleFullScreenMode();

                trackedStatus = FullScreenHelper.isFullScreen() ?
                        TrackingStrings.ENABLED.value() : TrackingStrings.DISABLED.value();
                break;
            case FORCE_ZOOM:
                FontSizePrefs fontSizePrefs = FontSizePrefs.getInstance(mActivity);
                // The current value is read so the user setting is flipped, and the row and
                // tracked status follow the new value.
                boolean currentZoomEnabled = fontSizePrefs.getForceEnableZoom();
                fontSizePrefs.setForceEnableZoomFromUser(!currentZoomEnabled);

                // Switch to the opposite status of the current zoom and set the action complete
                currentHolder.setIsActionComplete(!currentZoomEnabled);

                trackedStatus = !currentZoomEnabled
                        ? TrackingStrings.ENABLED.value() : TrackingStrings.DISABLED.value();
                break;
            default:
                // Items with no action of their own just close the basement and are counted.
                closeBasement = true;
                break;
        }

        // Closing happens before counting, and the count runs for every item whether the basement
        // closed or not.
        if (closeBasement) {
            mActivity.closePartial();
        }

        // Lower-casing with Locale.US gives the same label whatever the device locale; for
        // example, ADD_BOOKMARK is counted as add_bookmark.
        CounterClient.count(TrackingStrings.BASEMENT_PARTIAL.value(),
                basementItem.toString().toLowerCase(Locale.US), trackedStatus);
    }
}
