/*
 * Implements a custom bottom navigation bar view that mirrors the browser's tab state and routes
 * taps on its buttons into activity actions. The constructor inflates the layout, looks up the
 * buttons and gives them a default tint. Until register() stores the activity, every tap is
 * ignored. After register(), observers on the tab model selector, the current tab model,
 * individual tabs and overview mode, plus EventBus subscriptions, keep the arrows, tab count, home
 * icon and colours current. These callbacks share the overviewVisible flag and the style and
 * colour fields, and all recolouring goes through setStyleAndColors before those fields are read.
 * A standard row and a basement row share the bar and swap visibility together with the activity's
 * partial panel.
 */
package com.alrarel.browser.customviews.bottomnav;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.NightModeToggleEvent;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.helpers.NavigationHelper;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.ntp.AlraRelNewTabPage;
import com.alrarel.browser.utilities.StyleUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.NativePage;
import org.chromium.chrome.browser.compositor.layouts.LayoutManagerChrome;
import org.chromium.chrome.browser.compositor.layouts.OverviewModeBehavior;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tab.TabObserver;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.tabmodel.TabModelObserver;
import org.chromium.chrome.browser.tabmodel.TabModelSelectorObserver;
import org.chromium.chrome.browser.widget.BoundedLinearLayout;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.content_public.browser.WebContents;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The view acts as the single click listener for every button, the partial overlay and the partial
 * card, and onClick tells them apart by object identity.
 */
public class AlraRelBottomNav extends BoundedLinearLayout implements View.OnClickListener {

  private static final String TAG = AlraRelBottomNav.class.getSimpleName();
  /**
   * This is the delay before updateCurrentTab refreshes the back and forward arrows.
   */
  private static final long BUTTON_DELAY_MS = 300;
  /**
   * isOnHomepage compares against this value by exact string equality, and the home button loads
   * it into the current tab.
   */
  private static final String HOMEPAGE_URL = "chrome-native://newtab/";

  /**
   * The observers are created once per view, so the same instances can later be removed from the
   * models and tabs they were added to.
   */
  private BottomNavTabModelSelectorObserver tabModelSelectorObserver = new BottomNavTabModelSelectorObserver();
  private BottomNavTabModelObserver tabModelObserver = new BottomNavTabModelObserver();
  private BottomNavTabObserver tabObserver = new BottomNavTabObserver();
  private OverviewModeBehavior.OverviewModeObserver overviewModeObserver = new BottomNavOverviewModeObserver();

  private AlraRelBrowserActivity activity;
  private BoundedLinearLayout navContainer;
  private View standardNavContainer;
  private View basementNavContainer;
  private ImageView backButton;
  private ImageView forwardButton;
  private ImageView searchButton;
  private ImageView tabsButton;
  private ImageView homeButton;
  private ImageView hamburgerButton;
  private ImageView collapseButton;
  private ImageView settingsButton;
  private ImageView powerButton;

  private TextView tabsCountText;
  /**
   * These colours are resolved from the current style by setStyleAndColors. Before register()
   * runs, only inactiveColor has been set, by setDefaultColourStates.
   */
  private int disabledColor;
  private int inactiveColor;
  private int activeColor;
  /**
   * This is the tab model that tabModelObserver was last moved onto by onChange. It stays null
   * until the first selector change.
   */
  private TabModel tabModel;

  /**
   * The overview mode observer sets this at the start of the show and hide transitions. onClick,
   * onHomeClicked, updateTabsButton and the count text colour all read it.
   */
  private boolean overviewVisible = false;
  private Tab lastOpenedTab;
  /**
   * Holds a theme resource id: BrowserTheme until register(), then whatever StyleUtils picks for
   * the current incognito state.
   */
  private int style;

  /**
   * The overlay and the card are looked up in the activity's hierarchy during register() and may
   * be null if that layout lacks them.
   */
  private View partialOverlay;
  private View partialCard;

  /**
   * Inflation happens here, so the buttons already exist before register() attaches any behaviour.
   */
  public AlraRelBottomNav(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Must run after the activity has its tab model selector and compositor. The layout manager is
   * cast to LayoutManagerChrome to add the overview observer. The activity field is stored first
   * because the recolouring and home icon calls below read it.
   */
  public void register(AlraRelBrowserActivity activity) {
    this.activity = activity;
    // The observer is attached to the model current at registration. Later selector changes move
    // it onto whichever model becomes current.
    activity.getCurrentTabModel().addObserver(tabModelObserver);
    activity.getTabModelSelector().addObserver(tabModelSelectorObserver);

    ((LayoutManagerChrome) activity.getCompositorViewHolder().getLayoutManager()).addOverviewModeObserver(overviewModeObserver);

    partialOverlay = activity.findViewById(R.id.main_overlay);
    if (partialOverlay != null) {
      partialOverlay.setOnClickListener(this);
    }

    // Registration enables the three @Subscribe handlers below; without it, night mode and points
    // events would not reach this view.
    EventBus.getDefault().register(this);

    // Colours are computed before updateCurrentTab and setTabCount so that the arrows and count
    // use the activity's style, not the default theme.
    updateNavBarColorsForMode(activity);
    updateCurrentTab(activity.getActivityTab());
    setTabCount();

    partialCard = activity.findViewById(R.id.basement_card);
    if (partialCard != null) {
      partialCard.setOnClickListener(this);
    }
  }

  /**
   * Removing the observer before adding it keeps repeated calls for the same tab from stacking a
   * second registration. A null tab is ignored.
   */
  public void registerActivityTab(Tab tab) {
    if (tab != null) {
      tab.removeObserver(tabObserver);
      tab.addObserver(tabObserver);
    }
  }

  /**
   * Undoes only the selector observer, with a null check on the selector, and the EventBus
   * subscription.
   */
  public void unregister(AlraRelBrowserActivity activity) {
    if (activity.getTabModelSelector() != null) {
      activity.getTabModelSelector().removeObserver(tabModelSelectorObserver);
    }
    EventBus.getDefault().unregister(this);
  }

  /**
   * The order matters: findViews needs the inflated layout, and both the colour setup and the
   * listeners dereference the button fields it fills.
   */
  protected void init(Context context) {
    inflate(context, R.layout.alrarel_bottom_nav_bar_hamburger, this);
    findViews();
    setDefaultColourStates();
    initClickListeners();
  }

  /**
   * Incognito state picks the style, and each of the three colours is read from a theme attribute
   * of that style. All later tinting in this class uses these results.
   */
  private void setStyleAndColors() {
    style = StyleUtils.getCurrentStyle(activity.getCurrentTabModel().isIncognito());
    activeColor = StyleUtils.getStyledColor(getContext(), style, R.attr.bottomNavActiveColor);
    inactiveColor = StyleUtils.getStyledColor(getContext(), style, R.attr.bottomNavInactiveColor);
    disabledColor = StyleUtils.getStyledColor(getContext(), style, R.attr.bottomNavDisabledColor);
  }

  /**
   * No activity exists yet, so the fixed BrowserTheme supplies the tint. Collapse, settings and
   * power keep their layout colour until updateNavBarColorsForMode.
   */
  protected void setDefaultColourStates() {
    style = R.style.BrowserTheme;
    inactiveColor = StyleUtils.getStyledColor(getContext(), style, R.attr.bottomNavInactiveColor);

    UIHelper.setImageColor(backButton, inactiveColor);
    UIHelper.setImageColor(forwardButton, inactiveColor);
    UIHelper.setImageColor(searchButton, inactiveColor);
    UIHelper.setImageColor(tabsButton, inactiveColor);
    UIHelper.setImageColor(homeButton, inactiveColor);
    UIHelper.setImageColor(hamburgerButton, inactiveColor);
  }

  protected void findViews() {
    navContainer = findViewById(R.id.alrarel_banner);
    basementNavContainer = findViewById(R.id.basement_nav_container);
    standardNavContainer = findViewById(R.id.standard_nav_container);
    backButton = findViewById(R.id.alrarel_bottom_nav_bar_back);
    forwardButton = findViewById(R.id.alrarel_bottom_nav_bar_forward);
    searchButton = findViewById(R.id.alrarel_bottom_nav_bar_search);
    tabsButton = findViewById(R.id.alrarel_bottom_nav_bar_tabs);
    tabsCountText = findViewById(R.id.alrarel_bottom_nav_bar_tabs_count);
    homeButton = findViewById(R.id.alrarel_bottom_nav_bar_home);
    hamburgerButton = findViewById(R.id.alrarel_bottom_nav_bar_hamburger);
    collapseButton = findViewById(R.id.alrarel_bottom_nav_bar_collapse);
    settingsButton = findViewById(R.id.alrarel_bottom_nav_bar_settings);
    powerButton = findViewById(R.id.alrarel_bottom_nav_bar_power);
  }

  protected void initClickListeners() {
    backButton.setOnClickListener(this);
    forwardButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    tabsButton.setOnClickListener(this);
    homeButton.setOnClickListener(this);
    hamburgerButton.setOnClickListener(this);
    collapseButton.setOnClickListener(this);
    settingsButton.setOnClickListener(this);
    powerButton.setOnClickListener(this);
  }

  /**
   * Fades the tint from activeColor to inactiveColor over 200 ms. Each frame applies the
   * interpolated ARGB value, which gives a brief highlight after a back, forward or tabs tap.
   */
  protected void animateActivity(final ImageView view) {
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), activeColor, inactiveColor);
    colorAnimation.setDuration(200);
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        int colour = (Integer) animator.getAnimatedValue();
        UIHelper.setImageColor(view, colour);
      }
    });
    colorAnimation.start();
  }

  /**
   * Every link in the chain is null-checked, so this does nothing before register(). The count is
   * for the current model only, so with 3 normal tabs and 1 incognito tab, incognito mode shows
   * "1".
   */
  private void setTabCount() {
    if (activity != null && activity.getTabModelSelector() != null && activity.getTabModelSelector().getCurrentModel() != null) {
      final int count = activity.getTabModelSelector().getCurrentModel().getCount();
      tabsCountText.setText(String.valueOf(count));
    }
  }

  /**
   * The arrow update waits BUTTON_DELAY_MS. The weak reference keeps the pending task from holding
   * a tab alive. The identity check drops the update if another tab became active during the
   * delay. The home icon is updated right away.
   */
  protected void updateCurrentTab(final Tab tab) {
    final WeakReference<Tab> tabWeakReference = new WeakReference<>(tab);
    getHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (tabWeakReference.get() != null) {
          ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Tab tab = tabWeakReference.get();
              if (tab != null && tab == activity.getActivityTab()) {
                updateForwardBackArrowButtons(tab);
              }
            }
          });
        }
      }
    }, BUTTON_DELAY_MS);
    updateHomeButton();
  }

  /**
   * Only the exact URL matches. The same address with a query string added, or without the
   * trailing slash, counts as not the homepage.
   */
  private boolean isOnHomepage(Tab tab) {
    String url = tab.getUrl();
    return url != null && url.equals(HOMEPAGE_URL);
  }

  /**
   * A null tab changes nothing. On the homepage with a nonzero experiment variant, search replaces
   * forward and a shown event is counted on every such refresh. Each arrow is then enabled and
   * tinted from canGoBack and canGoForward, using the disabled colour when navigation is
   * impossible.
   */
  private void updateForwardBackArrowButtons(Tab tab) {
    if (tab != null) {
      if (isOnHomepage(tab) && ExperimentManager.getExperimentVariant("browser_bottom_nav_search") != 0) {
        forwardButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        CounterClient.count(TrackingStrings.SEARCH_ICON, TrackingStrings.SHOWN);
        searchButton.setImageResource(getSearchIconResourceId());
        activity.showSearchIconCallout();
      } else {
        forwardButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        activity.hideSearchIconCallout();
      }
      backButton.setEnabled(tab.canGoBack());
      UIHelper.setImageColor(backButton, tab.canGoBack() ? inactiveColor : disabledColor);
      forwardButton.setEnabled(tab.canGoForward());
      UIHelper.setImageColor(forwardButton, tab.canGoForward() ? inactiveColor : disabledColor);
    }
  }

  /**
   * Variant 3 selects the styled icon and any other variant selects the plain one. Night mode
   * picks the nm drawable in both cases.
   */
  private int getSearchIconResourceId() {
    boolean nightModeOn = NightModeHelper.isNightModeOn();
    if (ExperimentManager.getExperimentVariant("browser_bottom_nav_search") == 3) {
      return nightModeOn ? R.drawable.ic_hamburger_bottom_nav_nm_search_styled : R.drawable.ic_hamburger_bottom_nav_search_styled;
    } else {
      return nightModeOn ? R.drawable.ic_hamburger_bottom_nav_nm_search : R.drawable.ic_hamburger_bottom_nav_search;
    }
  }

  @Override
  public void onClick(View v) {
    // Taps that arrive before register() are ignored, because every branch needs the activity.
    if (activity != null) {
      if (v == partialCard) {
        // Don't close partial if they click within the card
      } else if (v == partialOverlay) {
        activity.closePartial();
      } else {
        Tab currentTab = activity.getActivityTab();
        // Only one action happens per tap, in priority order: close the partial, then leave
        // overview, then go back if the tab can.
        if (v == backButton) {
          if (activity.isPartialVisible()) {
            activity.closePartial();
          } else if (overviewVisible) {
            // Close the overview before doing anything else
            activity.toggleOverview();
          } else if (currentTab != null && currentTab.canGoBack()) {
            currentTab.goBack();
            animateActivity(backButton);
          }
        } else if (v == forwardButton) {
          // Going forward first leaves overview if it is open. closePartial is called on this path
          // even though the partial was already found not visible.
          if (activity.isPartialVisible()) {
            activity.closePartial();
          } else if (currentTab != null && currentTab.canGoForward()) {
            if (overviewVisible) {
              activity.toggleOverview();
            }
            activity.closePartial();
            currentTab.goForward();
            animateActivity(forwardButton);
          }
        } else if (v == searchButton) {
          // The preference and the click count are recorded before the partial check, so a tap
          // that only closes the partial still counts as a search click.
          PreferencesManager.setSearchIconOrCalloutClicked(true);
          CounterClient.count(TrackingStrings.SEARCH_ICON, TrackingStrings.CLICK);
          if (activity.isPartialVisible()) {
            activity.closePartial();
          } else {
            activity.focusNewTabUrlBar();
          }
        } else if (v == tabsButton) {
          // After toggling, the layout manager is asked for the new state. The local variable
          // shadows the field, which the overview observer updates separately. The fade plays only
          // when overview has just closed.
          if (activity.isPartialVisible()) {
            activity.closePartial();
          } else {
            activity.toggleOverview();
            boolean overviewVisible = activity.getLayoutManager() != null && activity.getLayoutManager().overviewVisible();
            if (!overviewVisible) {
              animateActivity(tabsButton);
            }
          }
          // Colours are refreshed on both paths so the tabs icon and count text match the new
          // overview state.
          updateNavBarColorsForMode(activity);
        } else if (v == homeButton) {
          // The home button shares its logic with the tutorial tap, through onHomeClicked.
          onHomeClicked();
        } else if (v == hamburgerButton) {
          // Click hamburger
          showBasementNav();
          CounterClient.count(TrackingStrings.HAMBURGER_NAV, TrackingStrings.OPENED);
        } else if (v == collapseButton) {
          // Click collapse (revert basement)
          hideBasementNav();
          CounterClient.count(TrackingStrings.HAMBURGER_NAV, TrackingStrings.CLOSED);
        } else if (v == settingsButton) {
          // Click settings
          PreferencesLauncher.launchSettingsPage(activity, null);
          CounterClient.count(TrackingStrings.HAMBURGER_NAV, TrackingStrings.SETTINGS);
        } else if (v == powerButton) {
          // Click power
          hideBasementNav();
          // Sends the user to the device home screen in a new task, leaving the browser in the
          // background. If no home activity resolves, the browser activity finishes instead.
          Intent home = new Intent(Intent.ACTION_MAIN);
          home.addCategory(Intent.CATEGORY_HOME);
          home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          try {
            activity.startActivity(home);
          } catch (ActivityNotFoundException e) {
            activity.finish();
          }

          CounterClient.count(TrackingStrings.HAMBURGER_NAV, TrackingStrings.POWER);
        }
      }
    }
  }

  /**
   * Branches in order: an open partial is only closed. On the home screen, the new tab page is
   * scrolled to the top and overview is left. In overview elsewhere, a new tab page is launched.
   * Otherwise the homepage loads in the active tab, or a new tab page opens if there is no active
   * tab.
   */
  protected void onHomeClicked() {
    if (activity.isPartialVisible()) {
      activity.closePartial();
    } else {
      activity.closePartial();
      Tab activeTab = activity.getActivityTab();
      // if tab is home one, scroll to the top, else open home screen
      if (NavigationHelper.isOnHomeScreen(activity)) {
        NativePage nativePage = activeTab.getNativePage();
        // isAssignableFrom also accepts subclasses of AlraRelNewTabPage. Other native pages are
        // not scrolled.
        if (nativePage != null && AlraRelNewTabPage.class.isAssignableFrom(nativePage.getClass())) {
          ((AlraRelNewTabPage) nativePage).getAlraRelNewTabPageView().scrollToTop();
        }
        if (overviewVisible) {
          activity.toggleOverview();
        }
      } else if (overviewVisible) {
        activity.getCurrentTabCreator().launchNTP();
      } else {
        if (activeTab != null) {
          activeTab.loadUrl(new LoadUrlParams(HOMEPAGE_URL, Intent.FLAG_ACTIVITY_CLEAR_TOP));
          CounterClient.count(TrackingStrings.HAMBURGER_NAV, TrackingStrings.HOMEPAGE);
        } else {
          // Fallback to create new tab if none is found
          activity.getCurrentTabCreator().launchNTP();
        }
      }
    }
  }

  /**
   * setStyleAndColors runs first because every step after it reads style and the colour fields.
   * Unlike updateCurrentTab, this refreshes the arrows immediately.
   */
  protected void updateNavBarColorsForMode(AlraRelBrowserActivity activity) {
    setStyleAndColors();

    activity.setBottomNavDividerColor(style);
    updateForwardBackArrowButtons(activity.getActivityTab());
    updateTabsButton();
    setTabCount();
    updateHomeButton();

    UIHelper.setImageColor(collapseButton, inactiveColor);
    UIHelper.setImageColor(hamburgerButton, inactiveColor);

    // While overview is showing, the count text takes the fill colour rather than the usual count
    // colour.
    if (overviewVisible) {
      tabsCountText.setTextColor(StyleUtils.getStyledColor(ContextUtils.getApplicationContext(), style, R.attr.bottomNavFillColor));
    } else {
      tabsCountText.setTextColor(StyleUtils.getStyledColor(ContextUtils.getApplicationContext(), style, R.attr.bottomNavTabsCountTextColor));
    }

    UIHelper.setImageColor(powerButton, inactiveColor);
    UIHelper.setImageColor(settingsButton, inactiveColor);
  }

  /**
   * The icon and tint both follow overviewVisible. The bar background is repainted with the
   * style's fill colour on every call.
   */
  private void updateTabsButton() {
    tabsButton.setImageDrawable(AppCompatResources.getDrawable(activity, overviewVisible ? R.drawable.ic_hamburger_tabs_on_normal : R.drawable.ic_hamburger_tabs_normal));
    UIHelper.setImageColor(tabsButton, overviewVisible ? activeColor : inactiveColor);
    navContainer.setBackgroundColor(StyleUtils.getStyledColor(getContext(), style, R.attr.bottomNavFillColor));
  }

  /**
   * When the partial closes, the bar returns from the basement row to the standard row.
   * hideBasementNav also asks the activity to close the partial.
   */
  public void setPartialActive(boolean visible) {
    updateHomeButton();

    if (!visible) {
      hideBasementNav();
    }
  }

  /**
   * Main-thread delivery lets these handlers touch the views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPointsUpdated(PointsUpdatedEvent e) {
    updateHomeButton();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPointsBoostsAvailableUpdated(PointsBoostsAvailableUpdatedEvent e) {
    // Failed updates leave the home icon unchanged.
    if (e.isSuccess()) {
      updateHomeButton();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNightModeToggled(NightModeToggleEvent e) {
    // After a recolour, the delayed arrow refresh also swaps the search icon to the day or night
    // drawable.
    updateNavBarColorsForMode(activity);
    updateCurrentTab(activity.getActivityTab());
    updateHomeButton();
  }

  /**
   * The active icon shows only on the home screen outside overview. Incognito shares the nm
   * drawables with night mode, so incognito on the home screen outside overview shows
   * home_active_nm.
   */
  private void updateHomeButton() {
    boolean isOnHomeScreen = NavigationHelper.isOnHomeScreen(activity);
    boolean isInIncog = activity.getCurrentTabModel().isIncognito();
    boolean nightModeOn = NightModeHelper.isNightModeOn();
    boolean isInOverviewMode = activity.isInOverviewMode();

    if (isOnHomeScreen && !isInOverviewMode) {
      homeButton.setImageResource(isInIncog || nightModeOn ? R.drawable.ic_hamburger_home_active_nm : R.drawable.ic_hamburger_home_active_normal);
    } else {
      homeButton.setImageResource(isInIncog || nightModeOn ? R.drawable.ic_hamburger_home_default_nm : R.drawable.ic_hamburger_home_default_normal);
    }
  }

  /**
   * The partial is toggled rather than opened, so this relies on it being closed when the
   * hamburger is tapped.
   */
  private void showBasementNav() {
    activity.hideSearchIconCallout();
    basementNavContainer.setVisibility(View.VISIBLE);
    standardNavContainer.setVisibility(View.GONE);
    activity.togglePartial();
  }

  /**
   * The standard row returns and the partial is closed. This runs from collapse, power and
   * setPartialActive(false).
   */
  private void hideBasementNav() {
    basementNavContainer.setVisibility(View.GONE);
    standardNavContainer.setVisibility(View.VISIBLE);
    activity.closePartial();
  }

  /**
   * The tutorial highlights the home button, and its tap acts exactly like a home button tap.
   */
  public View getTutorialTarget() {
    return homeButton;
  }

  public void onTutorialClick() {
    onHomeClicked();
  }

  /**
   * Keeps tabModelObserver attached to whichever model is current and refreshes the bar when the
   * selection or the tab state changes.
   */
  private class BottomNavTabModelSelectorObserver implements TabModelSelectorObserver {

    @Override
    public void onChange() {
      TabModel currentModel = activity.getCurrentTabModel();
      // The observer is detached only from a different previous model, so it never stays on a
      // model that is no longer current.
      if (tabModel != null && tabModel != currentModel) {
        tabModel.removeObserver(tabModelObserver);
      }
      tabModel = currentModel;
      tabModel.addObserver(tabModelObserver);
      // Switching between normal and incognito changes the style, so the colours are recomputed
      // before the arrows refresh.
      updateNavBarColorsForMode(activity);
      updateCurrentTab(activity.getActivityTab());
    }

    @Override
    public void onTabStateInitialized() {
      // Once saved tabs are restored, the count and arrows reflect the restored active tab.
      setTabCount();
      updateCurrentTab(activity.getActivityTab());
    }

    @Override
    public void onNewTabCreated(Tab tab) {
      // Every new tab gets the tab observer, so its navigations drive the arrow updates.
      tab.addObserver(tabObserver);
      setTabCount();
      lastOpenedTab = tab;
    }

    @Override
    public void onTabModelSelected(TabModel newModel, TabModel oldModel) {
      oldModel.removeObserver(tabModelObserver);
      newModel.addObserver(tabModelObserver);
    }
  }

  /**
   * Only events that change the count or the selection act here. The remaining callbacks are
   * empty.
   */
  private class BottomNavTabModelObserver implements TabModelObserver {

    @Override
    public void willAddTab(Tab tab, TabModel.TabLaunchType type) {
    }

    @Override
    public void didAddTab(Tab tab, TabModel.TabLaunchType type) {
    }

    @Override
    public void willCloseTab(final Tab tab, boolean animate) {
    }

    @Override
    public void didCloseTab(final int tabId, boolean incognito) {
      setTabCount();
    }

    @Override
    public void tabPendingClosure(final Tab tab) {
      // A tab pending closure already lowers the count, and undoing the closure raises it again
      // through tabClosureUndone.
      setTabCount();
    }

    @Override
    public void tabClosureUndone(Tab tab) {
      setTabCount();
    }

    @Override
    public void tabClosureCommitted(Tab tab) {
      // The tab observer is detached only once closure can no longer be undone.
      tab.removeObserver(tabObserver);
    }

    @Override
    public void allTabsPendingClosure(List<Tab> list) {
    }

    @Override
    public void allTabsClosureCommitted() {
    }

    @Override
    public void tabRemoved(Tab tab) {
    }

    @Override
    public void didSelectTab(Tab tab, TabModel.TabSelectionType type, int lastId) {
      // A new selection refreshes the arrows for that tab along with the activity's status bar and
      // toolbar colours.
      updateCurrentTab(tab);
      activity.setStatusBarColor();
      activity.updateToolbarBackground();
    }

    @Override
    public void didMoveTab(Tab tab, int newIndex, int curIndex) {
    }

    @Override
    public void pendingTabAdd(boolean willBeIncognito) {
    }
  }

  /**
   * Only page load finish, fullscreen changes and navigation start and finish act here. They
   * schedule delayed arrow refreshes through updateCurrentTab.
   */
  private class BottomNavTabObserver implements TabObserver {

    @Override
    public void onShown(Tab tab) {
    }

    @Override
    public void onHidden(Tab tab) {
    }

    @Override
    public void onClosingStateChanged(Tab tab, boolean closing) {
    }

    @Override
    public void onDestroyed(Tab tab) {
    }

    @Override
    public void onContentChanged(Tab tab) {
    }

    @Override
    public void onLoadUrl(Tab tab, LoadUrlParams params, int loadType) {
    }

    @Override
    public void onPageLoadStarted(Tab tab, String url) {
    }

    @Override
    public void onPageLoadFinished(Tab tab) {
      updateCurrentTab(tab);
    }

    @Override
    public void onPageLoadFailed(Tab tab, int errorCode) {
    }

    @Override
    public void onFaviconUpdated(Tab tab, Bitmap icon) {
    }

    @Override
    public void onTitleUpdated(Tab tab) {
    }

    @Override
    public void onUrlUpdated(Tab tab) {
    }

    @Override
    public void onSSLStateUpdated(Tab tab) {
    }

    @Override
    public void onCrash(Tab tab, boolean sadTabShown) {
    }

    @Override
    public void onWebContentsSwapped(Tab tab, boolean didStartLoad, boolean didFinishLoad) {
    }

    @Override
    public void onContextMenuShown(Tab tab, ContextMenu menu) {
    }

    @Override
    public void onContextualActionBarVisibilityChanged(Tab tab, boolean visible) {
    }

    @Override
    public void onLoadStarted(Tab tab, boolean toDifferentDocument) {
    }

    @Override
    public void onLoadStopped(Tab tab, boolean toDifferentDocument) {
    }

    @Override
    public void onLoadProgressChanged(Tab tab, int progress) {
    }

    @Override
    public void onUpdateUrl(Tab tab, String url) {
    }

    @Override
    public void onToggleFullscreenMode(Tab tab, boolean enable) {
      // Fullscreen hides the whole bar, and leaving fullscreen shows it again.
      setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDidStartNavigation(Tab tab, String url, boolean isMainFrame, boolean isErrorPage, boolean hasCommitted) {
      // A navigation start also refreshes the status bar colour, which navigation finish does not.
      updateCurrentTab(tab);
      activity.setStatusBarColor();
      activity.updateToolbarBackground();
    }

    @Override
    public void onDidFinishNavigation(Tab tab, String url, boolean isMainFrame, boolean isErrorPage, boolean hasCommitted, boolean isSameDocument, boolean isFragmentNavigation, Integer pageTransition, int errorCode, int httpResponseCode) {
      updateCurrentTab(tab);
      activity.updateToolbarBackground();
    }

    @Override
    public void onDidFailLoad(Tab tab, boolean isProvisionalLoad, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void didFirstVisuallyNonEmptyPaint(Tab tab) {
    }

    @Override
    public void onDidChangeThemeColor(Tab tab, int color) {
    }

    @Override
    public void onDidAttachInterstitialPage(Tab tab) {
    }

    @Override
    public void onDidDetachInterstitialPage(Tab tab) {
    }

    @Override
    public void onBackgroundColorChanged(Tab tab, int color) {
    }

    @Override
    public void webContentsCreated(Tab sourceTab, WebContents openerWebContents, long parentId, long newId, String url, String frameName, WebContents newWebContents) {
    }

    @Override
    public void onActivityAttachmentChanged(Tab tab, boolean isAttached) {
    }

    @Override
    public void onInteractabilityChanged(boolean isInteractable) {
    }
  }

  /**
   * The flag flips when a transition starts, so taps during the animation already see the new
   * overview state.
   */
  private class BottomNavOverviewModeObserver implements OverviewModeBehavior.OverviewModeObserver {

    @Override
    public void onOverviewModeStartedShowing(boolean showProgressAnimation) {
      overviewVisible = true;

      UIHelper.setImageColor(tabsButton, activeColor);

      TabModel currentTabModel = activity.getCurrentTabModel();
      if (currentTabModel != null && currentTabModel.isIncognito()) {
        // On showing, the count text is recoloured only in incognito. In other modes it keeps its
        // current colour until a later recolour.
        tabsCountText.setTextColor(StyleUtils.getStyledColor(ContextUtils.getApplicationContext(), style, R.attr.bottomNavFillColor));
      }

      updateHomeButton();
    }

    @Override
    public void onOverviewModeFinishedShowing() {
    }

    @Override
    public void onOverviewModeStartedHiding(boolean showToolbar, boolean delayAnimation) {
      overviewVisible = false;

      UIHelper.setImageColor(tabsButton, inactiveColor);

      // On hiding, the count text always returns to its normal colour, whatever the mode.
      tabsCountText.setTextColor(StyleUtils.getStyledColor(ContextUtils.getApplicationContext(), style, R.attr.bottomNavTabsCountTextColor));
      updateHomeButton();
    }

    @Override
    public void onOverviewModeFinishedHiding() {
    }
  }
}
