/*
 * Builds and runs a new tab page made of a horizontal pager. The first page is a content feed in a
 * recycler view, and the optional second page is a shortcuts view. initialize wires everything up:
 * the recycler and its feed adapter, the search box behaviour, the jump-to-top button, snap
 * scrolling and the pager. It also registers destruction observers with the manager that undo the
 * listeners. Scroll events and layout changes both lead into handleScroll, which re-arms the
 * delayed snap and reports a toolbar transition fraction to the search box scroll listener. The
 * view decides when a new thumbnail is needed by comparing size, scroll offset and a
 * content-changed flag with the last capture, and while attached it relays event bus messages to
 * the feed adapter and the jump button.
 */
package com.alrarel.browser.ntp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.ContentFeedAdapter;
import com.alrarel.browser.contentfeed.event.ContentRepositoryResetEvent;
import com.alrarel.browser.contentfeed.event.DailyHuntRequestFailEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestAttemptEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestFailEvent;
import com.alrarel.browser.contentfeed.event.FeedRequestSuccessEvent;
import com.alrarel.browser.contentfeed.event.JanaContentFeedUpdatedEvent;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.ViewPagerIndicator;
import com.alrarel.browser.events.BottomNavBalanceClickEvent;
import com.alrarel.browser.events.BottomNavPartialToggleEvent;
import com.alrarel.browser.events.NightModeToggleEvent;
import com.alrarel.browser.events.OmniBoxFocusEvent;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.managers.ShortcutsManager;
import com.alrarel.browser.ntp.cards.AlraRelNewTabPageRecyclerView;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.base.TraceEvent;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.ntp.NewTabPageUma;
import org.chromium.chrome.browser.ntp.cards.NewTabPageAdapter;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.offlinepages.OfflinePageBridge;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.TileGroup;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.util.MathUtils;
import org.chromium.chrome.browser.util.ViewUtils;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * New tab page view holding a pager with the content feed
 * {@link AlraRelNewTabPageRecyclerView} and, when enabled, the shortcuts page.
 * It handles scrolling, the search box transition, the jump-to-top button and snapshotting.
 */
public class AlraRelNewTabPageView extends RelativeLayout {

    /**
     * Log tag used by the event bus handler when it registers and unregisters.
     */
    private static final String TAG = "AlraRelNewTabPageView";
    /**
     * Delay before the snap scroll runs; it is re-posted on every scroll while a snap is pending,
     * so the snap fires only once scrolling has been quiet for this long.
     */
    private static final long SNAP_SCROLL_DELAY_MS = 30;
    private static final String PARAM_CONDENSED_LAYOUT_SHOW_LOGO = "condensed_layout_show_logo";
    private static final String PARAM_NTP_TILE_TITLE_LINES = "ntp_tile_title_lines";

    /**
     * Manager supplied to initialize; it provides the navigation delegate, the suggestions source,
     * search box focusing and the destruction observers that tear listeners down.
     */
    private AlraRelNewTabPage.AlraRelNewTabPageManagerImpl mManager;
    private AlraRelBrowserActivity mActivity;
    /**
     * Cleared on the first attach so the search-available load time is recorded only once per
     * instance.
     */
    private boolean mFirstShow = true;
    private Tab mTab;
    /**
     * Pager adapter holding the feed page and, if enabled, the shortcuts page; separate from the
     * feed adapter given to the recycler view.
     */
    private PagerAdapter adapter;

    private AlraRelNewTabPageRecyclerView mRecyclerView;

    private ContextMenuManager mContextMenuManager;

    private View mSearchBoxView;
    private AlraRelNewTabPageLayout mNewTabPageLayout;

    private UiConfig mUiConfig;

    // Whether there is a pending runnable to snap the NewTabPage to the searchbox.
    private boolean mPendingSnapScroll;
    /**
     * Posted to the recycler view after a touch ends and re-posted by handleScroll while
     * mPendingSnapScroll is set; removed on every new touch event.
     */
    private Runnable mSnapScrollRunnable;

    // The runnable that invokes {@code mSearchBoxScrollListener}.
    private Runnable mUpdateSearchBoxOnScrollRunnable;

    // Listener that gets informed when the search box is scrolled until it is at the top.
    private NewTabPage.OnSearchBoxScrollListener mSearchBoxScrollListener;

    // Last known vertical scroll offset of the recycler view.
    private int mLastScrollY = -1;

    // State saving for feed scrolling
    private int searchBoxScrollY;
    /**
     * Set by a tap on the search box text and consumed by the next focus change, which scrolls the
     * feed back using searchBoxScrollY.
     */
    private boolean didClickSearchBar;

    // Tracks whether the New Tab Page disable animations
    private boolean mDisableUrlFocusChangeAnimations;
    /**
     * Last progress passed to setUrlFocusChangeAnimationPercent; it is reapplied when animations
     * are re-enabled.
     */
    private float mUrlFocusChangePercent;

    /**
     * Set by any adapter change and by setRecyclerViewContentChanged, and cleared by
     * captureThumbnail; while true, shouldCaptureThumbnail returns true for a view with a size.
     */
    private boolean mNewTabPageRecyclerViewChanged;
    /**
     * Width, height and scroll offset recorded by the last captureThumbnail, compared in
     * shouldCaptureThumbnail to see whether the old thumbnail still matches.
     */
    private int mSnapshotWidth;
    private int mSnapshotHeight;
    private int mSnapshotScrollY;

    private ViewPager viewPager;
    private ViewPagerIndicator viewPagerIndicator;
    private View shortcutsLayoutView;
    /**
     * Separate subscriber object whose event methods are registered on attach and unregistered on
     * detach.
     */
    private EventBusHandler eventBusHandler = new EventBusHandler();
    private View jumpToTopButton;
    /**
     * True from the start of a show or hide animation of the jump button until its end; while set,
     * new animations and scroll-driven visibility checks are skipped.
     */
    private boolean isJumpToTopAnimating;
    /**
     * Display height in pixels; three times this value is the scroll offset beyond which the jump
     * button shows. Re-read on orientation readings.
     */
    private int viewPortHeight;

    /**
     * Inflation constructor; the recycler view, manager and activity are only set by initialize,
     * which most methods rely on.
     */
    public AlraRelNewTabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize the view.
     * @param manager {@link AlraRelNewTabPage.AlraRelNewTabPageManagerImpl} used to interact with the rest of the system.
     * @param tab The current tab.
     * @param tileGroupDelegate Not used.
     * @param searchProviderIsGoogle Not used.
     * @param searchProviderHasLogo Not used.
     * @param scrollPosition The adapter scroll position to initialize to.
     */
    public void initialize(AlraRelNewTabPage.AlraRelNewTabPageManagerImpl manager, final Tab tab,
            TileGroup.Delegate tileGroupDelegate, boolean searchProviderIsGoogle,
            boolean searchProviderHasLogo, int scrollPosition) {
        // Trace sections bracket the whole setup; the init helpers called below open nested
        // sections of their own.
        TraceEvent.begin("AlraRelNewTabPageView.initialize()");
        // The tab's activity is cast to the browser activity type, so initialize requires the tab
        // to belong to one.
        mActivity = (AlraRelBrowserActivity)tab.getActivity();
        mTab = tab;
        mManager = manager;
        mUiConfig = new UiConfig(this);
        assert manager.getSuggestionsSource() != null;

        Context context = getContext();
        mRecyclerView = new AlraRelNewTabPageRecyclerView(context);
        mRecyclerView.setContainsLocationBar(mManager.isLocationBarShownInNTP());

        // The first scroll is counted only once: the listener is added only while the preference
        // is unset, and it checks the flag again inside. After the flag is written it stays
        // attached but does nothing.
        if(!SharedPrefs.getBoolean("has_tracked_homepage_scroll")) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if(!SharedPrefs.getBoolean("has_tracked_homepage_scroll")) {
                        SharedPrefs.putBoolean("has_tracked_homepage_scroll", true);
                        CounterClient.count(TrackingStrings.HOMEPAGE, TrackingStrings.SCROLLED);
                    }
                }
            });
        }

        // The above-the-fold view must be this layout type; it holds the search box, and its
        // height is set to wrap its content.
        mNewTabPageLayout = (AlraRelNewTabPageLayout) mRecyclerView.getAboveTheFoldView();
        mNewTabPageLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Passed to the context menu manager so it can dismiss an open context menu through the
        // tab's activity.
        final Runnable closeContextMenuCallback = new Runnable() {
            @Override
            public void run() {
              mTab.getActivity().closeContextMenu();
            }
          };

        // The touch-enabled callback lets the context menu manager switch the recycler view's
        // touch handling on and off.
        mContextMenuManager = new ContextMenuManager(
                mManager.getNavigationDelegate(),
                mRecyclerView::setTouchEnabled,
                closeContextMenuCallback);
        // The manager listens for context menu closes on the tab's window; the destruction
        // observer below removes it again when the page is destroyed.
        mTab.getWindowAndroid().addContextMenuCloseListener(mContextMenuManager);
        mManager.addDestructionObserver(new DestructionObserver() {
            @Override
            public void onDestroy() {
                mTab.getWindowAndroid().removeContextMenuCloseListener(mContextMenuManager);
            }
        });

        // Offline page bridge for the last used profile, handed to the feed adapter.
        OfflinePageBridge offlinePageBridge =
                OfflinePageBridge.getForProfile(Profile.getLastUsedProfile());

        mSearchBoxView = mNewTabPageLayout.findViewById(R.id.search_box);

        // Both runnables must exist before the listeners installed by the next helpers, which post
        // or remove them.
        mSnapScrollRunnable = new SnapScrollRunnable();
        mUpdateSearchBoxOnScrollRunnable = new UpdateSearchBoxOnScrollRunnable();

        // Order matters: the search box helper needs mSearchBoxView, and the jump-to-top helper
        // needs mRecyclerView and mActivity, all set above.
        initializeSearchBoxTextView();
        initializeLayoutChangeListeners();
        initializeJumpToTop();
        setupScrollHandling();

        // Makes the page itself focusable so it can take focus and receive onFocusChanged, which
        // restores the feed scroll after a search box tap.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);

        // create content feed recyclerview
        final NewTabPageAdapter adapter =
                new ContentFeedAdapter(manager, mNewTabPageLayout, mUiConfig, offlinePageBridge, mContextMenuManager, mActivity);
        // Suggestions are requested before the adapter is attached to the recycler view; the
        // recycler is then initialized with the shared UI config and context menu manager.
        adapter.refreshSuggestions();
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.init(mUiConfig, mContextMenuManager);
        // The feed is restored to the position passed in, which getScrollPosition can supply, once
        // the adapter has added the cached cards (posted with the same delay, so after them) and
        // hidden its loading cards (posted as they are added, so before the inner post).
        mRecyclerView.postDelayed(() -> mRecyclerView.post(
                () -> mRecyclerView.getLinearLayoutManager().scrollToPosition(scrollPosition)),
                ContentFeedAdapter.UPDATE_DELAY_MILLIS);

        // Mark the content as changed so that a new thumbnail gets captured.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Every kind of change, whether range insert, remove, move or change, is routed to
            // onChanged, so any feed update marks the thumbnail stale.
            @Override
            public void onChanged() {
                mNewTabPageRecyclerViewChanged = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });

        // Page order defines pager positions: the feed is always position 0, and the shortcuts
        // view, when shown, is position 1, which NewTabPagerListener relies on.
        List<View> views = new ArrayList<>();
        views.add(mRecyclerView);

        if (ShortcutsManager.shouldShowShortcuts()) {
            shortcutsLayoutView = ShortcutsManager.getInstance().getShortcutsView(getContext());
            views.add(shortcutsLayoutView);
        }

        // Pager and indicator are looked up among this view's own children, not in the activity.
        viewPager = (ViewPager) findViewById(R.id.alrarel_new_tab_viewpager);
        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.alrarel_new_tab_indicator);

        this.adapter = new NewTabPagerAdapter(views);
        viewPager.setAdapter(this.adapter);

        // With a single page there is nothing to indicate, so the indicator is removed from
        // layout; with two pages it is configured for that count.
        if(this.adapter.getCount() > 1){
            viewPagerIndicator.configure(this.adapter.getCount(), ImageView.ScaleType.FIT_XY);
        }
        else{
            viewPagerIndicator.setVisibility(GONE);
        }

        // The indicator is itself a page change listener and follows the selected page; the second
        // listener handles shortcuts loading and jump button state.
        viewPager.addOnPageChangeListener(viewPagerIndicator);
        viewPager.addOnPageChangeListener(new NewTabPagerListener());

        // Teardown mirrors setup: the shortcuts layout is released only when shortcuts are
        // enabled, and the pager loses its listeners and child views.
        manager.addDestructionObserver(() -> {
            if (ShortcutsManager.shouldShowShortcuts()) {
                ShortcutsManager.destroyShortcutsLayout(shortcutsLayoutView);
            }
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
        });

        // Custom animator that keeps the search box scroll update from running during card move
        // animations.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX,
                                       int toY) {
                // Ensure that the search box position update runnable doesn't interfere with move
                // animations.
                mRecyclerView.removeCallbacks(mUpdateSearchBoxOnScrollRunnable);
                return super.animateMove(holder, fromX, fromY, toX, toY);
            }

            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
                // When animations are finished, ensure that the position updates to search box.
                super.onAnimationFinished(viewHolder);
                // Removing before posting keeps at most one update queued, so several animations
                // finishing together cause one search box update.
                mRecyclerView.removeCallbacks(mUpdateSearchBoxOnScrollRunnable);
                mRecyclerView.post(mUpdateSearchBoxOnScrollRunnable);
            }
        });

        // Padding of the header and of the shortcuts page is set to zero.
        mNewTabPageLayout.setPadding(0, 0, 0, 0);
        if (ShortcutsManager.shouldShowShortcuts()) {
            shortcutsLayoutView.setPadding(0, 0, 0, 0);
        }
        // Refreshes the activity's status bar colour now that the page is built.
        mActivity.setStatusBarColor();
        TraceEvent.end("AlraRelNewTabPageView.initialize()");
    }

    /**
     * Sets up the search box text view: a tap focuses the omnibox and scrolls the feed, and typed
     * text is forwarded to the omnibox. The box is also tinted for the current night mode.
     */
    private void initializeSearchBoxTextView() {
        TraceEvent.begin("AlraRelNewTabPageView.initializeSearchBoxTextView()");
        TextView searchBoxTextView = (TextView) mSearchBoxView.findViewById(R.id.search_box_text);
        // On tap, the omnibox is focused with no text and the current scroll offset is saved for
        // later restoring. The feed then scrolls so that item 1 sits a toolbar height below the
        // top.
        searchBoxTextView.setOnClickListener((v) -> {
            mManager.focusSearchBox(false, null);

            int statusBarHeight = getResources().getDimensionPixelSize(
                    org.chromium.chrome.R.dimen.toolbar_height_no_shadow);
            searchBoxScrollY = mRecyclerView.computeVerticalScrollOffset();
            didClickSearchBar = true;
            mRecyclerView.getLinearLayoutManager().scrollToPositionWithOffset(1, statusBarHeight);
        });

        // wait for keyboard input then send to omnibox
        searchBoxTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the text to empty below fires this callback again with an empty
                // Editable; the length check stops that second call from focusing the omnibox
                // again. Example: typing "a" sends "a" to the omnibox, then clears the box.
                if(s.length() != 0) {
                    mManager.focusSearchBox(false, s.toString());
                    searchBoxTextView.setText("");
                }
            }
        });

        TraceEvent.end("AlraRelNewTabPageView.initializeSearchBoxTextView()");

        // SRC_IN paints the background with the gray while keeping its shape; in day mode any
        // filter left from an earlier night mode is removed.
        if (NightModeHelper.isNightModeOn()){
            mSearchBoxView.getBackground().setColorFilter(getResources().getColor(R.color.mb_iron_gray), PorterDuff.Mode.SRC_IN);
        }
        else {
            mSearchBoxView.getBackground().clearColorFilter();
        }
    }

    /**
     * Smoothly scrolls the feed to the first item and hides the jump button; called by the button
     * itself and by the balance click event.
     */
    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
        hideJumpToTopButton();
    }

    /**
     * Finds the jump button in the activity's layout and wires its click. It keeps the viewport
     * height current and shows or hides the button as the feed scrolls.
     */
    private void initializeJumpToTop() {
        jumpToTopButton = mActivity.findViewById(R.id.jump_to_top_button);
        // Below Lollipop the button background is replaced with a drawable loaded through
        // AppCompat.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            jumpToTopButton.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.circle_white_fill_grey_border));
        }
        // Raised above its sibling views so it draws over them.
        jumpToTopButton.bringToFront();
        jumpToTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
                CounterClient.count(TrackingStrings.HOMEPAGE, TrackingStrings.GO_TO_TOP, TrackingStrings.CLICK);
            }
        });

        measureViewPortHeight();

        // Re-measure viewport height on change and enable/disable orientation listener
        OrientationEventListener orientationEventListener = new OrientationEventListener(mRecyclerView.getContext()) {
            // Called for sensor orientation readings, so the height is re-read while the device
            // moves, not only on a full rotation.
            @Override
            public void onOrientationChanged(int orientation) {
                measureViewPortHeight();
            }
        };

        // stop listening for orientation changes when destroyed
        mManager.addDestructionObserver(new DestructionObserver() {
            @Override
            public void onDestroy() {
                // Stops the sensor listener when the page is destroyed.
                if (orientationEventListener != null) {
                    orientationEventListener.disable();
                }
            }
        });

        // Without an orientation sensor the listener stays disabled and the viewport height keeps
        // the value read above.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }

        // Toggle visibility of jumpToTopButton on recyclerview scroll events
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                showHideJumpToPageButtonPostScroll(recyclerView, dy);
            }
        });

        // need to raise the controls so they aren't hidden behind the jumpToTopButton
        mActivity.findViewById(R.id.main_controls).bringToFront();
    }

    /**
     * Shows or hides the jump button from the feed's scroll offset and direction, skipping while
     * an animation runs. Example: with a 2000 px viewport the threshold is 6000 px. Scrolling down
     * at 6500 shows the button, scrolling up at 5500 hides it, and scrolling up at 6500 changes
     * nothing.
     */
    private void showHideJumpToPageButtonPostScroll(RecyclerView recyclerView, int dy) {
        if(mNewTabPageLayout != null && recyclerView != null && jumpToTopButton != null && !isJumpToTopAnimating) {
            int recyclerViewScrollDistance = recyclerView.computeVerticalScrollOffset();
            // Both branches need a direction, so a dy of zero never changes the button; callers
            // pass 1 to ask whether the button should show at the current offset.
            if (recyclerViewScrollDistance < viewPortHeight * 3 && dy < 0) {
                if(jumpToTopButton.getVisibility() == View.VISIBLE) {
                    hideJumpToTopButton();
                }
            } else if (dy > 0 && recyclerViewScrollDistance > (viewPortHeight * 3.0)) {
                // The visibility checks keep each branch from re-running an animation for a button
                // already in the wanted state.
                if(jumpToTopButton.getVisibility() == View.GONE) {
                    showJumpToTopButton();
                }
            }
        }
    }

    private void measureViewPortHeight() {
        // Uses the full display height in pixels, not the height of this view.
        viewPortHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    private void showJumpToTopButton() {
        // The button is not shown while the activity reports its partial state, matching the
        // partial toggle event, which hides it on open.
        if(jumpToTopButton != null && mActivity != null && !mActivity.isPartialVisible()) {
            // Visibility is set at animation start so the slide up can be seen; the flag set by
            // animateJumpToTopButton is cleared at the end.
            animateJumpToTopButton(AnimationUtils.loadAnimation(ContextUtils.getApplicationContext(), R.anim.slide_up), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    jumpToTopButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isJumpToTopAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    protected void hideJumpToTopButton() {
        // A GONE button is left alone; otherwise it slides off and only becomes GONE when the
        // animation ends, so during the slide it still counts as visible.
        if(jumpToTopButton != null && jumpToTopButton.getVisibility() != View.GONE){
            animateJumpToTopButton(AnimationUtils.loadAnimation(ContextUtils.getApplicationContext(), R.anim.slide_off), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    jumpToTopButton.setVisibility(View.GONE);
                    isJumpToTopAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Starts an animation only when none is running; a show or hide requested during an animation
     * is dropped, not queued, and the next scroll callback has to ask again.
     */
    private void animateJumpToTopButton(Animation animation, Animation.AnimationListener listener) {
        if(!isJumpToTopAnimating) {
            isJumpToTopAnimating = true;
            animation.setAnimationListener(listener);
            jumpToTopButton.startAnimation(animation);
        }
    }

    /**
     * Installs two layout listeners: one on the header that reacts to height changes, and one on
     * this view that catches scroll offset changes caused by layout rather than by scrolling.
     */
    private void initializeLayoutChangeListeners() {
        TraceEvent.begin("AlraRelNewTabPageView.initializeLayoutChangeListeners()");

        mNewTabPageLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Only react when the height of the layout changes.
                if (oldBottom - oldTop == bottom - top) return;

                // A new header height moves the search box, so the focus translation, toolbar
                // fraction, peeking card and snap position are all recomputed.
                onUrlFocusAnimationChanged();
                updateSearchBoxOnScroll();

                mRecyclerView.updatePeekingCardAndHeader();
                mRecyclerView.snapScroll(mSearchBoxView, getHeight());
            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // mLastScrollY starts at -1, so the first layout always runs handleScroll, even at
                // offset 0; later layouts only do so when the offset moved.
                int scrollY = mRecyclerView.computeVerticalScrollOffset();
                if (mLastScrollY != scrollY) {
                    mLastScrollY = scrollY;
                    handleScroll();
                }
            }
        });

        TraceEvent.end("AlraRelNewTabPageView.initializeLayoutChangeListeners()");
    }

    /**
     * Reports the toolbar transition fraction to the listener; nothing is sent while URL focus
     * animations are disabled, while this is not the current page or while no listener is set.
     */
    private void updateSearchBoxOnScroll() {
        // Update the search box only when animations are enabled and this is the current page.
        if (!mDisableUrlFocusChangeAnimations && mManager.isCurrentPage()) {
            if (mSearchBoxScrollListener != null
                    )
                mSearchBoxScrollListener.onNtpScrollChanged(getToolbarTransitionPercentage());
        }
    }

    /**
     * Returns 0 before the search box has scrolled near the top, 1 once it has passed, and a
     * linear value between. Example: search box top 300 plus padding 20 gives 320; with transition
     * length 80 and tab strip 40, a scroll of 200 gives (200 - 320 + 120) / 80 = 0, 240 gives 0.5,
     * and 280 or more gives 1.
     */
    private float getToolbarTransitionPercentage() {
        // Fraction of the toolbar transition, derived from how far the search box has been scrolled.
        float percent = 0f;
        // A recycler view with no height has not been laid out, so the fraction stays 0.
        if (getRecyclerView().getHeight() != 0) {
            // Once the first item is scrolled out of view, the transition counts as complete
            // without measuring.
            if (!mRecyclerView.isFirstItemVisible()) {
                percent = 1f;
            } else {
                int scrollY = mSearchBoxView.getTop();
                // A top of 0 leaves the fraction at 0.
                if (scrollY != 0) {
                    scrollY += mSearchBoxView.getPaddingTop();

                    int verticalScroll = mRecyclerView.computeVerticalScrollOffset();
                    float transitionLength = getResources().getDimension(
                            org.chromium.chrome.R.dimen.ntp_search_box_transition_length);
                    int tabStripHeight = getResources().getDimensionPixelSize(
                            org.chromium.chrome.R.dimen.tab_strip_height);
                    percent = MathUtils.clamp((verticalScroll - scrollY + transitionLength + tabStripHeight)
                            / transitionLength, 0, 1);
                }
            }
        }
        return percent;
    }

    /**
     * @return The recycler view managed by the view.
     */
    public NewTabPageRecyclerView getRecyclerView() {
        // Exposed as the base recycler type; getmRecyclerView returns the same object with its
        // concrete type.
        return mRecyclerView;
    }


    /**
     * Listens to scroll events and touches on the feed to keep the search box state current and to
     * snap once a gesture has ended.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupScrollHandling() {
        TraceEvent.begin("AlraRelNewTabPageView.setupScrollHandling()");
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Updates the cached offset so the layout listener does not run handleScroll again
                // for the same offset.
                mLastScrollY = mRecyclerView.computeVerticalScrollOffset();
                handleScroll();
            }
        });

        // Only snap scroll once the touch gesture ends or is cancelled.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event first cancels a queued snap, so a snap never runs while a
                // gesture is in progress.
                mRecyclerView.removeCallbacks(mSnapScrollRunnable);
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                        || event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Lifting or cancelling arms the snap and queues it; any other action, such as
                    // a move, disarms it until the gesture ends.
                    mPendingSnapScroll = true;
                    mRecyclerView.postDelayed(mSnapScrollRunnable, SNAP_SCROLL_DELAY_MS);
                } else {
                    mPendingSnapScroll = false;
                }
                // Returns false so the recycler view still handles the touch itself.
                return false;
            }
        });
        TraceEvent.end("AlraRelNewTabPageView.setupScrollHandling()");
    }

    /**
     * Re-queues a pending snap on each scroll so it waits for scrolling to settle, then updates
     * the search box and peeking card. Example: a fling that keeps scrolling for 400 ms after the
     * finger lifts pushes the snap back on each frame, until 30 ms after the last scroll.
     */
    private void handleScroll() {
        // Make sure to stop any pending snap scroll actions in favor of the newer one.
        if (mPendingSnapScroll) {
            mRecyclerView.removeCallbacks(mSnapScrollRunnable);
            mRecyclerView.postDelayed(mSnapScrollRunnable, SNAP_SCROLL_DELAY_MS);
        }
        updateSearchBoxOnScroll();
        mRecyclerView.updatePeekingCardAndHeader();
    }

    public void onTilesLoaded() {
    }

    public void setSearchProviderHasLogo(boolean hasLogo) {
    }

    /**
     * Sets whether the URL focus change animations should be disabled.
     * Call with "false" to re-enable animations.
     */
    void setUrlFocusAnimationsDisabled(boolean disable) {
        // Only a real change is applied; repeated calls with the same value do nothing.
        if (disable != mDisableUrlFocusChangeAnimations) {
            mDisableUrlFocusChangeAnimations = disable;

            // While disabled, onUrlFocusAnimationChanged returns early, so the header may keep an
            // old translation; re-enabling reapplies it for the stored percent.
            if (!disable) {
                // Re-enable animation.  Ensure animation is in its final state.
                onUrlFocusAnimationChanged();
            }
        }
    }

    boolean urlFocusAnimationsDisabled() {
        return mDisableUrlFocusChangeAnimations;
    }

    /**
     * Updates the progress of the URL focus change animation.
     * @param progress The percentage of the transition.
     */
    void setUrlFocusChangeAnimationPercent(float progress) {
        // Stores the progress and applies it at once unless animations are disabled.
        mUrlFocusChangePercent = progress;
        onUrlFocusAnimationChanged();
    }

    float getUrlFocusChangeAnimationPercent() {
        return mUrlFocusChangePercent;
    }

    /**
     * Translates the header upward in proportion to the focus progress, moving the search box up
     * as the progress rises.
     */
    private void onUrlFocusAnimationChanged() {
        if (mDisableUrlFocusChangeAnimations) return;

        float percent = mUrlFocusChangePercent;
        // The base is the scroll offset plus the header's top padding; the target is the search
        // box bottom minus its bottom padding, never below the base. Example: scroll 0, padding 0,
        // box bottom 400 with padding 10 gives target 390; progress 0.5 shifts the header by -195
        // px, and progress 1 by -390 px.
        int gap = mRecyclerView.computeVerticalScrollOffset() + mNewTabPageLayout.getPaddingTop();
        int basePosition = gap;
        int topPosition = mSearchBoxView.getBottom() - mSearchBoxView.getPaddingBottom();
        int target = Math.max(basePosition, topPosition);

        mNewTabPageLayout.setTranslationY(percent * (basePosition - target));

    }

    /**
     * Fades the search box; it and its children are enabled only at full opacity, so any lower
     * value, even 0.99, disables them.
     */
    public void setSearchBoxAlpha(float alpha) {
        mSearchBoxView.setAlpha(alpha);
        ViewUtils.setEnabledRecursive(mSearchBoxView, mSearchBoxView.getAlpha() == 1f);
    }

    /**
     * Fills bounds with the search box rectangle inside its padding, in this view's coordinates.
     * Translation receives the offset from the box's parent to this view.
     */
    void getSearchBoxBounds(Rect bounds, Point translation) {
        int left = (int) mSearchBoxView.getX();
        int top = (int) mSearchBoxView.getY();
        bounds.set(left + mSearchBoxView.getPaddingLeft(),
                top + mSearchBoxView.getPaddingTop(),
                (left + mSearchBoxView.getWidth()) - mSearchBoxView.getPaddingRight(),
                (top + mSearchBoxView.getHeight()) - mSearchBoxView.getPaddingBottom());

        // Add in the offset of elements between searchboxview and us so the bounds are
        // relative to our view, rather than searchbox's parent.
        translation.set(0, 0);
        // Walks up from the search box: each ancestor's scroll is subtracted, and each ancestor
        // below this view adds its own position; this view's position itself is not added.
        View parent = mSearchBoxView;
        do {
            parent = (View) parent.getParent();
            if (parent == null) {
                // Reaching the top without meeting this view means the box is not inside it, and
                // translation.y is set to Integer.MIN_VALUE to mark that.
                translation.y = Integer.MIN_VALUE;
                break;
            }
            translation.offset(-parent.getScrollX(), -parent.getScrollY());
            if (parent == this) break;
            translation.offset((int) parent.getX(), (int) parent.getY());
        } while (true);

        // Example: padded bounds of 24, 108, 308, 140 inside a header placed 40 px down, with no
        // other offsets or scrolled ancestors, become 24, 148, 308, 180.
        bounds.offset(translation.x, translation.y);
    }

    void setSearchBoxScrollListener(NewTabPage.OnSearchBoxScrollListener searchBoxScrollListener) {
        mSearchBoxScrollListener = searchBoxScrollListener;
        // Setting a listener sends it the current fraction at once, so it does not wait for the
        // next scroll.
        if (mSearchBoxScrollListener != null) updateSearchBoxOnScroll();
    }

    /**
     * Same recycler as getRecyclerView, typed as the subclass.
     */
    AlraRelNewTabPageRecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    // View overrides:

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        assert mManager != null;

        // Only the first attach records the load time; later attachments skip it.
        if (mFirstShow) {
            mFirstShow = false;
            // Record the search box load time the first time this view is shown.
            NewTabPageUma.recordSearchAvailableLoadTime(mActivity);
            TraceEvent.instant("NewTabPageSearchAvailable)");
        }

        // An impression is counted on every attach, unlike the load time above.
        CounterClient.count(TrackingStrings.HOMEPAGE, TrackingStrings.IMPRESSION);

        // Paired with the unregister in onDetachedFromWindow; greenrobot EventBus rejects
        // registering a subscriber that is already registered, so attach and detach must
        // alternate.
        eventBusHandler.register();

        // Passing dy 1 reuses the scroll rule to show the button at once if the feed is already
        // past the threshold.
        showHideJumpToPageButtonPostScroll(mRecyclerView, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventBusHandler.unregister();
        // Hidden without animation on detach; onAttachedToWindow decides again on return.
        jumpToTopButton.setVisibility(View.GONE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Lets the UI config recompute its display style whenever window visibility changes.
        mUiConfig.updateDisplayStyle();
    }

    /**
     * @return Determines whether a thumbnail needs to be retaken based on the width, height and
     *         scroll position of the most likely last thumbnail taken of the view.
     */
    boolean shouldCaptureThumbnail() {
        // A view with no size has nothing to capture.
        if (getWidth() == 0 || getHeight() == 0) return false;

        // True when the content changed since the last capture, or the size or scroll offset
        // differs from it. Example: after a capture at 1080 by 1920 and offset 0, a scroll to 300
        // makes this true until captureThumbnail runs again.
        return mNewTabPageRecyclerViewChanged || getWidth() != mSnapshotWidth
                || getHeight() != mSnapshotHeight
                || mRecyclerView.computeVerticalScrollOffset() != mSnapshotScrollY;
    }

    /**
     * Captures the current view into a thumbnail bitmap. After this call, callers should check
     * {@link #shouldCaptureThumbnail()} to see if another call is necessary.
     */
    void captureThumbnail(Canvas canvas) {
        ViewUtils.captureBitmap(this, canvas);

        // Recording the state right after drawing makes shouldCaptureThumbnail false until
        // something changes.
        mSnapshotWidth = getWidth();
        mSnapshotHeight = getHeight();
        mSnapshotScrollY = mRecyclerView.computeVerticalScrollOffset();
        mNewTabPageRecyclerViewChanged = false;
    }

    /**
     * Gives the header the height from the measure spec before measuring, then updates the peeking
     * card from the new measurements.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is only set by initialize.
        if (mNewTabPageLayout != null) {
            mNewTabPageLayout.setParentViewportHeight(MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mRecyclerView.updatePeekingCardAndHeader();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUiConfig.updateDisplayStyle();
        // Also closes any open context menu on a configuration change.
        mContextMenuManager.closeContextMenu();
    }

    /**
     * @return The recycler view's scroll position, or 0 if there is no recycler view.
     */
    public int getScrollPosition() {
        // 0 is returned before initialize has created the recycler view.
        if (mRecyclerView == null) {
            return 0;
        }

        return mRecyclerView.getScrollPosition();
    }

    /**
     * Returns the manager created in initialize; null before it runs.
     */
    public ContextMenuManager getContextMenuManager() {
        return mContextMenuManager;
    }

    /**
     * Runnable used to delay performing the "snap" scrolling triggered when the user stops scrolling.
     */
    private class SnapScrollRunnable implements Runnable {
        @Override
        public void run() {
            // Clearing the flag stops handleScroll from queuing the snap again until the next
            // touch ends.
            assert mPendingSnapScroll;
            mPendingSnapScroll = false;
            // Snaps the feed relative to the search box, given this view's height.
            mRecyclerView.snapScroll(mSearchBoxView, getHeight());
        }
    }

    /** Invokes {@link #updateSearchBoxOnScroll()}. */
    private class UpdateSearchBoxOnScrollRunnable implements Runnable {
        @Override
        public void run() {
            updateSearchBoxOnScroll();
        }
    }

    /**
     * Lets callers mark the content stale or fresh directly, which drives shouldCaptureThumbnail
     * the same way adapter changes do.
     */
    public void setRecyclerViewContentChanged(boolean val) {
        mNewTabPageRecyclerViewChanged = val;
    }

    /**
     * Shows the button at once, with no animation and no direction check, if the feed is past
     * three viewport heights; otherwise leaves it unchanged.
     */
    private void checkShowJumpToTopNoAnim() {
        if (mRecyclerView.computeVerticalScrollOffset() > (viewPortHeight * 3.0)) {
            jumpToTopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Runs on the first focus change after a search box tap, whether gained or lost, and
        // scrolls item 0 up by the saved offset. Example: a tap at offset 250 later scrolls to
        // item 0 with offset -250.
        if(didClickSearchBar) {
            didClickSearchBar = false;
            mRecyclerView.getLinearLayoutManager().scrollToPositionWithOffset(0, searchBoxScrollY * -1);
        }
    }

    //########### Events ############

    public class EventBusHandler {
        /**
         * Subscribes this handler's annotated methods; each runs on the main thread as its
         * annotation requests.
         */
        void register(){
            Log.d(TAG, "Registering event handler");
            EventBus.getDefault().register(this);
        }

        void unregister(){
            Log.d(TAG, "Unregistering event handler");
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void PartialToggleEvent(BottomNavPartialToggleEvent event){
            // Opening the partial state hides the button at once; closing it shows the button
            // again without animation if the feed is far enough down.
            if(event.toggledOpen()) {
                jumpToTopButton.setVisibility(View.GONE);
            } else {
                checkShowJumpToTopNoAnim();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void BalanceClickEvent(BottomNavBalanceClickEvent event){
            // A balance click scrolls the feed back to the top.
            scrollToTop();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onOmniBoxFocusEvent(OmniBoxFocusEvent event) {
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNightModeToggledEvent(NightModeToggleEvent event) {
            // Re-tints the search box background for the new night mode setting, the same way
            // initializeSearchBoxTextView does at setup.
            View mSearchBox = mNewTabPageLayout.findViewById(R.id.search_box);
            Drawable d = mSearchBox.getBackground();

            if (event.isNightModeOn()){
                d.setColorFilter(getResources().getColor(R.color.mb_iron_gray), PorterDuff.Mode.SRC_IN);
            }
            else {
                d.clearColorFilter();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onJanaContentUpdate(JanaContentFeedUpdatedEvent event) {
            // Each feed event is forwarded to the content feed adapter only when one is attached;
            // otherwise it is dropped.
            Optional<ContentFeedAdapter> adapter = getContentFeedAdapter();
            if (adapter.isPresent()) {
                adapter.get().onJanaContentUpdate(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onContentRepoReset(ContentRepositoryResetEvent event) {
            Optional<ContentFeedAdapter> adapter = getContentFeedAdapter();
            if (adapter.isPresent()) {
                adapter.get().onContentRepoReset(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFeedRequestAttemptEvent(FeedRequestAttemptEvent event) {
            Optional<ContentFeedAdapter> adapter = getContentFeedAdapter();
            if (adapter.isPresent()) {
                adapter.get().onFeedRequestAttemptEvent(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFeedRequestFailEvent(FeedRequestFailEvent event) {
            Optional<ContentFeedAdapter> adapter = getContentFeedAdapter();
            if (adapter.isPresent()) {
                adapter.get().onFeedRequestFailEvent(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFeedRequestSuccessEvent(FeedRequestSuccessEvent event) {
            Optional<ContentFeedAdapter> adapter = getContentFeedAdapter();
            if (adapter.isPresent()) {
                adapter.get().onFeedRequestSuccessEvent(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDailyHuntRequestFailEvent(DailyHuntRequestFailEvent event) {
            Optional<ContentFeedAdapter> adapter = getContentFeedAdapter();
            if (adapter.isPresent()) {
                adapter.get().onDailyHuntRequestFailEvent(event);
            }
        }
    }

    /**
     * Returns the recycler's adapter when it is a content feed adapter; empty before initialize,
     * when no adapter is set or when the adapter is another type.
     */
    protected Optional<ContentFeedAdapter> getContentFeedAdapter() {
        if (mRecyclerView == null) {
            return Optional.empty();
        } else if (mRecyclerView.getAdapter() == null) {
            return Optional.empty();
        } else if (mRecyclerView.getAdapter() instanceof ContentFeedAdapter) {
            return Optional.of((ContentFeedAdapter)mRecyclerView.getAdapter());
        }
        return Optional.empty();
    }

    /**
     * Serves a fixed list of ready-made views; the pager adds and removes them, and no new views
     * are ever created.
     */
    private static class NewTabPagerAdapter extends PagerAdapter{
        private List<View> childViews;

        public NewTabPagerAdapter(List<View> views){
            childViews = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which isViewFromObject matches by
            // identity.
            container.addView(childViews.get(position));
            return childViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return childViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Reacts to page selection: returning to the feed page re-checks the jump button, and
     * selecting the shortcuts page loads its content.
     */
    private class NewTabPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Back on the feed, the jump button is re-evaluated as for a downward scroll, and the
            // shortcuts page's night mode header is hidden.
            if(position == 0){
                showHideJumpToPageButtonPostScroll(mRecyclerView, 1);
                showHideNightModeOverlayHeader(View.GONE);
            }
            else if(position == 1 && ShortcutsManager.shouldShowShortcuts()) {
                // Selecting the shortcuts page requests shortcuts each time, counts a visit, hides
                // the jump button and shows the night mode header.
                ShortcutsManager.getInstance().requestShortcuts(shortcutsLayoutView, mActivity, viewPager);
                CounterClient.count(TrackingStrings.SHORTCUTS.value(), TrackingStrings.VISIT.value());
                hideJumpToTopButton();
                showHideNightModeOverlayHeader(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        private void showHideNightModeOverlayHeader(int visibility) {
            // The header is only changed in night mode; in day mode its visibility is left as it
            // is.
            if (NightModeHelper.isNightModeOn()) {
                shortcutsLayoutView.findViewById(R.id.shortcuts_nightmode_header).setVisibility(visibility);
            }
        }
    }
}
