/*
 * Runs the main browser screen on top of the tabbed Chromium activity and layers the app's own UI
 * over it: a bottom navigation bar, a basement "partial" card, toolbar points and account buttons,
 * first-run callouts, reward snackbars, dialogs, a night-mode overlay and full-screen handling.
 * finishNativeInitialization builds the views that most later methods read, including the divider,
 * main layout, partial view holder and layout listener, so those methods expect it to have run
 * first. onResume registers the inner EventBusHandler and the full-screen listener, and onPause
 * removes both and closes the partial, so bus events reach this screen only while it is in the
 * foreground. Intent extras from widgets, notifications and the default-browser flow are removed
 * once handled, so a resume or restart with the same intent does not repeat them.
 */
package com.alrarel.browser;

import android.animation.ObjectAnimator;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.alrarel.browser.activities.MyAccountActivity;
import com.alrarel.browser.activities.UpgradeActivity;
import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.appmenu.AppMenuLitePropertiesDelegate;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.PointsTextView;
import com.alrarel.browser.customviews.bottomnav.AlraRelBottomNav;
import com.alrarel.browser.customviews.snackbar.BonusReceivedSnackbar;
import com.alrarel.browser.customviews.snackbar.AlraRelSnackbar;
import com.alrarel.browser.customviews.snackbar.PageloadPointsSnackbar;
import com.alrarel.browser.customviews.tooltips.FTUEAccountCallout;
import com.alrarel.browser.customviews.tooltips.FTUETopupReadyCallout;
import com.alrarel.browser.customviews.tooltips.ReferralCallout;
import com.alrarel.browser.customviews.tooltips.ReferralIncreaseCallout;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.dialogs.BasicOneButtonIconDialog;
import com.alrarel.browser.dialogs.DefaultBrowserDialog;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.RateUsDialog;
import com.alrarel.browser.dialogs.WelcomeModalDialog;
import com.alrarel.browser.events.AppVersionTooLowEvent;
import com.alrarel.browser.events.BottomNavPartialToggleEvent;
import com.alrarel.browser.events.BrowserResumeEvent;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.events.FTUETutorialStepEvent;
import com.alrarel.browser.events.FullScreenModeChangedEvent;
import com.alrarel.browser.events.NightModeToggleEvent;
import com.alrarel.browser.events.OmniBoxFocusEvent;
import com.alrarel.browser.events.OnInterstitialInitSuccessEvent;
import com.alrarel.browser.events.OrientationChangedEvent;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsBoostsRedeemedUpdatedEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.events.ReferralCompleteEvent;
import com.alrarel.browser.events.ReferralValueChangeEvent;
import com.alrarel.browser.events.download.AlraRelDownloadStartedBusEvent;
import com.alrarel.browser.helpers.AppVersionHelper;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.helpers.FTUEHelper;
import com.alrarel.browser.helpers.FullScreenHelper;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.MemoryManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.RewardsManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.models.promo_codes.PromoCodeStatus;
import com.alrarel.browser.presenter.BasementPartialPresenter;
import com.alrarel.browser.utilities.Continuation;
import com.alrarel.browser.utilities.EmptyAlraRelFullScreenListener;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.StyleUtils;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.List;

import org.chromium.base.Log;
import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.chromium.chrome.browser.appmenu.AppMenuPropertiesDelegate;
import org.chromium.chrome.browser.bookmarks.BookmarkModel;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.chromium.chrome.browser.omnibox.LocationBarLayout;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.chrome.browser.tab.EmptyTabObserver;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.chrome.browser.tabmodel.TabModelSelector;
import org.chromium.chrome.browser.toolbar.ToolbarLayout;
import org.chromium.chrome.browser.toolbar.ToolbarManager;
import org.chromium.chrome.browser.toolbar.ToolbarPhone;
import org.chromium.chrome.browser.util.IntentUtils;
import org.chromium.components.bookmarks.BookmarkId;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.UiUtils;
import org.chromium.ui.widget.Toast;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also registers for ComponentCallbacks2 so memory-trim levels can be passed on to MemoryManager.
 */
public class AlraRelBrowserActivity extends ChromeTabbedActivity implements ComponentCallbacks2 {

    private static final String TAG = AlraRelBrowserActivity.class.getSimpleName();
    /**
     * Subscriptions live on this inner object rather than on the activity, so the bus registration
     * can follow resume and pause on its own.
     */
    private EventBusHandler eventBusHandler = new EventBusHandler();
    /**
     * Whether the basement partial is open; togglePartial flips it, and back handling,
     * onPostResume and closePartial read it.
     */
    private boolean partialVisible = false;
    /**
     * Created in finishNativeInitialization after the basement stub is inflated; it stays null
     * until then.
     */
    private BasementPartialPresenter.BasementViewHolder partialViewHolder;
    /**
     * Filled lazily by getBottomNav; the full-screen listener and getBottomNavHeight read this
     * field directly, so they see null until the first lookup.
     */
    private AlraRelBottomNav bottomNav;
    public boolean shouldReDisplayAdFlag = false;
    private FTUETopupReadyCallout topupCallout;
    private FTUEAccountCallout accountCallout;
    private ReferralCallout referralCallout;
    /**
     * Language captured in preInflationStartup and compared on each native resume to detect a
     * locale change.
     */
    private String previousLanguage;
    /**
     * Last keyboard state seen by onLayoutChange, which acts only when the state changes.
     */
    private boolean isKeyboardShowing;
    private View nightModeOverlay;
    private View navDivider;
    private View mainLayout;
    /**
     * Kept so onDestroyInternal can detach the same instance; it is non-null only after mainLayout
     * has been assigned.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Set by the full-screen listener; it stops onHideKeyboard from bringing the bottom nav back
     * while in full screen.
     */
    private boolean isFullscreen = false;

    /**
     * Cached toolbar points view; updateToolbarPoints retries the lookup while it is still null.
     */
    private PointsTextView pointsTextView;

    private AlraRelFullScreenListener fullScreenListener = new AlraRelFullScreenListener();

    private TapTargetView tapTarget;
    private ReferralIncreaseCallout referralIncreaseCallout;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int, so the product does not overflow.
     */
    private static final int MILLS_IN_DAY = 1000 * 60 * 60 * 24;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level on after the platform has handled it.
        MemoryManager.onTrimMemory(level);
    }

    @Override
    public void preInflationStartup() {
        super.preInflationStartup();
        // Whenever the system changes the UI visibility flags, for example when bars are revealed,
        // the stored full-screen mode is applied again, except while FullScreenHelper reports that
        // the URL bar is gaining focus.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    if (!FullScreenHelper.getIsUrlGainingFocus()) {
                        setFullScreen();
                    }
                }
        );

        // Read before the views are inflated, so a later recreate caused by a language change
        // captures the new value here again.
        previousLanguage = LocaleHelper.getFullLangString();
    }

    /**
     * With an event, the overlay follows the event's explicit on/off value; with null, as passed
     * from onPostResume, NightModeHelper decides from its own state.
     */
    private void toggleNightModeOverlay(final NightModeToggleEvent event) {
        if (event != null) {
            NightModeHelper.showHideNightModeOverlay(this, event.isNightModeOn());
        } else {
            NightModeHelper.showHideNightModeOverlay(this);
        }
    }

    private void showAppVersionTooLowActivity() {
        Intent intent = new Intent(this, UpgradeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task before the upgrade screen starts, and finish()
        // ends this activity, so back cannot return to the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @Override
    public boolean handleBackPressed() {
        // A visible tap target is dismissed, but this does not use up the back press; handling
        // continues below.
        if (tapTarget != null && tapTarget.isVisible()) {
            tapTarget.dismiss(false);
        }
        boolean result;
        // An open partial uses up the back press by closing; only otherwise does the Chromium back
        // handling run.
        if (partialVisible) {
            closePartial();
            result = true;
        } else {
            result = super.handleBackPressed();
        }
        return result;
    }

    @Override
    public boolean onMenuOrKeyboardAction(final int id, final boolean fromMenu) {
        boolean result = super.onMenuOrKeyboardAction(id, fromMenu);
        if (!result) {
            return false;
        }
        return result;
    }

    /**
     * On the first call the view is looked up and placed into the bottom container; later calls
     * return the cached instance and skip that step.
     */
    private AlraRelBottomNav getBottomNav() {
        if (null != bottomNav) {
            return bottomNav;
        }

        bottomNav = findViewById(R.id.alrarel_bottom_nav);
        FrameLayout bottomNavBarContainer = findViewById(R.id.bottom_nav_bar_container);

        // remove all views before adding the bottom nav.
        bottomNavBarContainer.removeAllViews();

        bottomNavBarContainer.addView(bottomNav);
        return bottomNav;
    }

    public int getBottomNavHeight() {
        // Returns 0 before the nav has been looked up, and also until it has been laid out.
        return bottomNav != null ? bottomNav.getHeight() : 0;
    }

    @Override
    protected void onOmniboxFocusChanged(final boolean hasFocus) {
        super.onOmniboxFocusChanged(hasFocus);
        // Every subscriber receives the focus change; when focus is gained a count is logged with
        // the current URL.
        EventBus.getDefault().post(new OmniBoxFocusEvent(hasFocus));
        if (hasFocus) {
            String newTabUrl = getCurrentTabUrl();

            // When no tab exists the URL is null, so an empty string is logged in its place.
            if (newTabUrl == null) {
                newTabUrl = "";
            }

            CounterClient.count(TrackingStrings.OMNIBAR.value(), TrackingStrings.FOCUSED.value(), newTabUrl);
        }
    }

    private void setUrlBarFocus(final boolean shouldBeFocused) {
        ToolbarManager toolbarManager = getToolbarManager();
        if (toolbarManager != null) {
            toolbarManager.setUrlBarFocus(shouldBeFocused);
        }
    }

    /**
     * If the active tab is already a new tab page, the URL bar is focused at once. Otherwise a new
     * tab page is launched, and the URL bar is focused only after that tab finishes loading, plus
     * a 300 ms delay. The tab returned right after launchNTP is taken to be the new page.
     */
    public void focusNewTabUrlBar() {
        final Tab currentTab = getActivityTab();
        if (currentTab == null || !NewTabPage.isNTPUrl(currentTab.getUrl())) {
            getTabCreator(false).launchNTP();
            final Tab newTab = getActivityTab();

            if (newTab != null) {
                newTab.addObserver(new EmptyTabObserver() {
                    @Override
                    public void onPageLoadFinished(Tab tab) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setUrlBarFocus(true);
                            }
                        }, 300L);


                        // The observer removes itself, so the focus request fires for the first
                        // finished load only.
                        newTab.removeObserver(this);
                    }
                });
            }
        } else {
            setUrlBarFocus(true);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Steps run in order on each resume: version check, full-screen flags, status bar colour,
        // the two default-browser prompts, widget search handling and the night overlay.
        AppVersionHelper.checkAppUpToDate(this);
        setFullScreen();
        setStatusBarColor();
        handleAppOpenDefaultBrowserPrompt();
        handleDisbursementDefaultBrowserPrompt();

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("search_from_widget")) {
            // Removing the extra means a later resume with the same intent does not focus the
            // location bar again.
            getIntent().removeExtra("search_from_widget");
            View locationBarView = findViewById(R.id.location_bar);
            locationBarView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(locationBarView, InputMethodManager.SHOW_IMPLICIT);
        }

        // While the partial is open, the overlay is neither refreshed nor raised.
        if (!isPartialVisible()) {
            toggleNightModeOverlay((NightModeToggleEvent) null);

            // Bringing night mode overlay to the front of the Z-axis.
            getNightModeOverlay().bringToFront();
        }
    }

    @Override
    public void onResumeWithNative() {
        super.onResumeWithNative();
        // Gives the bottom nav the current tab, which may have changed while paused.
        getBottomNav().registerActivityTab(getActivityTab());
        // Posted sticky, so subscribers that register after this point still receive the latest
        // resume event.
        EventBus.getDefault().postSticky(new BrowserResumeEvent());
        // May call recreate(), so the steps after it run on an activity that is about to be
        // rebuilt.
        handleRecreateDueToLangChange();
        showPromoCodeToast();
        handleStreakModal();

        // When ReferralManager holds a pending referral snackbar, the handler method is called
        // directly instead of through the bus.
        if (ReferralManager.isPendingReferralSnackbar()) {
            eventBusHandler.onReferralRewardComplete(new ReferralCompleteEvent());
        }
    }

    private void showPromoCodeToast() {
        // Any non-zero variant turns the feature on; 0 skips it entirely.
        int showPromoCodeFeatureFlag = ExperimentManager.getExperimentVariant("promo_codes_ff");
        if (showPromoCodeFeatureFlag != 0) {
            Optional<PromoCodeStatus> promoCodeStatus = PromoCodesManager.getPromoCodeStatus();
            Optional<String> promoCode = PromoCodesManager.getPromoCodeId();
            // A toast appears only for INVALID_COUNTRY or LOGIN, but the stored code is cleared
            // for any status once both values are present, so each stored code is reported at most
            // once.
            if (promoCodeStatus.isPresent() && promoCode.isPresent()) {
                PromoCodeStatus statusVal = promoCodeStatus.get();
                String promoCodeVal = promoCode.get();
                if (statusVal == PromoCodeStatus.INVALID_COUNTRY) {
                    Toast.makeText(this, getString(R.string.code_not_applied, promoCodeVal), Toast.LENGTH_LONG).show();
                } else if (statusVal == PromoCodeStatus.LOGIN) {
                    Toast.makeText(this, getString(R.string.promo_code_not_applied_login, promoCodeVal), Toast.LENGTH_LONG).show();
                }
                PromoCodesManager.clearPromoCode();
            }
        }
    }

    private void handleRecreateDueToLangChange() {
        String latestLang = LocaleHelper.getFullLangString();
        // The count logs the old and new language. previousLanguage is then updated before
        // recreate(), so the change is counted once.
        if (!latestLang.equals(previousLanguage)) {
            CounterClient.count(
                    TrackingStrings.DEVICE_LANGUAGE.toString(),
                    TrackingStrings.BROWSER_ACTIVITY.toString(),
                    TrackingStrings.CHANGE.toString(),
                    previousLanguage,
                    latestLang
            );
            previousLanguage = latestLang;
            recreate();
        }
    }

    //Handles the intent sent back while setting the default browser
    private void handleSettingDefaultBrowserIntent() {
        Intent intent = getIntent();
        // The extra is removed first, so a later onResume with the same intent does not run this
        // again.
        intent.removeExtra("setting_default_browser");
        final Tab tab = getActivityTab();
        TabModelSelector selector = getTabModelSelector();
        // Closes the active tab when both it and the selector exist.
        if (tab != null && selector != null) {
            selector.closeTab(tab);
        }

        // With forward_to_app_chooser set, settings opens with that flag passed on; otherwise a
        // toast reports whether this browser is now the default, settings opens, and rewards state
        // is synced.
        if (intent.getBooleanExtra("forward_to_app_chooser", false)) {
            intent.removeExtra("forward_to_app_chooser");
            Intent i = PreferencesLauncher.createIntentForSettingsPage(this, null);
            i.putExtra("forward_to_app_chooser", true);
            startActivity(i);
        } else {
            if (DefaultBrowserHelper.isDefaultBrowser()) {
                Toast.makeText(this, getString(R.string.default_browser_set_to_alrarel), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.default_browser_failed_to_set), Toast.LENGTH_SHORT).show();
            }
            PreferencesLauncher.launchSettingsPage(this, null);
            RewardsManager.syncRewardsState();
        }
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        // Broadcasts the new orientation value to bus subscribers after the Chromium handling.
        EventBus.getDefault().post(new OrientationChangedEvent(orientation));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onPauseWithNative() {
        super.onPauseWithNative();
    }

    @Override
    public void onNewIntentWithNative(Intent intent) {
        super.onNewIntentWithNative(intent);
        // Intents delivered to an already running activity go through the same extra handling as
        // the launch intent.
        appOpenIntent(intent);
    }

    @Override
    public void onStartWithNative() {
        super.onStartWithNative();
        // Each extra is removed once handled, so restarting with the same intent repeats neither
        // the search focus nor the URL load.
        appOpenIntent(getIntent());
        // No animation here, because the toolbar is only being filled with the current value on
        // start.
        updateToolbarPoints(false);
    }

    private void appOpenIntent(Intent intent) {
        if (intent != null) {
            // safeGetBooleanExtra is used here, and the extra is removed right after so the focus
            // and the count happen once per intent.
            if (IntentUtils.safeGetBooleanExtra(intent, "notification_search", false)) {
                intent.removeExtra("notification_search");
                focusNewTabUrlBar();
                CounterClient.count(TrackingStrings.NOTIFICATION_SEARCH_BAR, TrackingStrings.SEARCH_BAR, TrackingStrings.CLICK);
            }

            openNotificationUrlIfNecessary(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: the handler and the listener are added here and removed there, so
        // bus and full-screen callbacks arrive only while resumed.
        eventBusHandler.register();
        this.getFullscreenManager().addListener(fullScreenListener);

        if (getIntent() != null) {
            // The default-browser flow comes back through the intent with this extra;
            // handleSettingDefaultBrowserIntent removes it.
            if (getIntent().getBooleanExtra("setting_default_browser", false)) {
                handleSettingDefaultBrowserIntent();
            }
        }

        checkRateUsNudgeExperiment();
        setStatusBarColor();
        updateToolbarBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBusHandler.unregister();
        this.getFullscreenManager().removeListener(fullScreenListener);
        // Closing here means the activity always comes back with the partial closed.
        closePartial();
    }

    @Override
    public void onDestroyInternal() {
        // bottomNav is null if getBottomNav was never called, so there is nothing to unregister
        // then.
        if (bottomNav != null) {
            bottomNav.unregister(this);
        }

        // The listener exists only after finishNativeInitialization assigned mainLayout, so
        // mainLayout is not null here. It is detached before the superclass tears things down.
        if (onGlobalLayoutListener != null) {
            ViewTreeObserver mainObserver = mainLayout.getViewTreeObserver();
            mainObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        super.onDestroyInternal();
    }

    /**
     * The bottom banner ad's container.
     */
    public Optional<View> getBannerAd() {
        // Empty when the layout has no banner container.
        return Optional.ofNullable(findViewById(R.id.bottom_banner_ad));
    }

    /**
     * Starts the bottom banner's waterfall again, at the banner placement (1).
     */
    public void restartBannerAdLoading() {
        Optional<View> bannerAd = getBannerAd();
        if (bannerAd.isPresent()) {
            // Does nothing when the container is missing. The cast requires the container to be a
            // ViewGroup.
            com.alrarel.browser.ads.banner.BannerAdHelper.getInstance(this)
                    .restartAdLoading(this, (ViewGroup) bannerAd.get(), 1);
        }
    }

    @Override
    public void finishNativeInitialization() {
        // Application-level native setup runs before the activity's own native initialization.
        AlraRelBrowserApplication application = (AlraRelBrowserApplication) getApplication();
        application.finishNativeInitialization();
        // MoPub starts with the browser's other parts: the new tab page's ad cards load from it.
        MoPubNetwork.getInstance().initializeRewardedVideoNetwork(this);
        super.finishNativeInitialization();
        // The bottom banner's waterfall starts once the browser is ready and then reloads itself.
        restartBannerAdLoading();

        // navDivider must be assigned before setBottomNavDividerColor, which reads it without a
        // null check.
        navDivider = findViewById(R.id.bottom_nav_banner_ad_divider);
        // Incognito tabs get the style from StyleUtils for incognito; with no tab, the normal
        // style is used.
        setBottomNavDividerColor(StyleUtils.getCurrentStyle(getActivityTab() != null && getActivityTab().isIncognito()));
        // mainLayout must be set before attachOnGlobalLayoutListener, which reads its
        // ViewTreeObserver.
        mainLayout = findViewById(R.id.main_layout);
        setSearchCalloutMargins();
        getBottomNav().register(this);

        View overlay = findViewById(R.id.main_overlay);
        ViewStub basement = findViewById(R.id.basement_card);
        basement.setLayoutResource(R.layout.alrarel_basement_card);
        // ViewStub.inflate replaces the stub in the hierarchy, so the basement card can be
        // inflated only once.
        View inflatedBasementCard = basement.inflate();
        partialViewHolder = new BasementPartialPresenter.BasementViewHolder(this, inflatedBasementCard, overlay);
        // Keeps the main controls above the newly inflated card and overlay in drawing order.
        findViewById(R.id.main_controls).bringToFront();

        handleTutorial();

        // Sizes the night overlay against the toolbar, bottom nav and divider, which now all
        // exist.
        NightModeHelper.fitOverlayWithNav(getToolbarManager().getToolbar(), getBottomNav(), getNightModeOverlay(), navDivider);

        attachOnGlobalLayoutListener();

        // The card is laid out but hidden; the presenter reveals it when the partial opens.
        inflatedBasementCard.setVisibility(View.INVISIBLE);

        partialViewHolder.update();

        setOmnibarAccountButtonListeners();
        setOmnibarPointsListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining or losing window focus can reset system UI flags, so the stored full-screen mode
        // is applied again.
        setFullScreen();
    }

    public BasicOneButtonIconDialog getDefaultBrowserRewardDialog(TrackingStrings trackingString, String sharedPrefKey) {
        // Uses the application context. The tracking value and preference key tell the prompts
        // apart.
        return DefaultBrowserDialog.getInstance(getApplicationContext(), trackingString, sharedPrefKey);
    }

    public void handleDisbursementDefaultBrowserPrompt() {
        // Shown only to logged-in users, and only when DefaultBrowserHelper allows this prompt.
        if (RegistrationHelper.isLoggedIn() && DefaultBrowserHelper.shouldShowDisbursementPrompt()) {
            BasicOneButtonIconDialog defaultBrowserDialog = getDefaultBrowserRewardDialog(TrackingStrings.FIRST_CREDIT, "has_seen_disbursement_prompt");
            DialogManager.showDialog(this, defaultBrowserDialog);
        }
    }

    public void handleAppOpenDefaultBrowserPrompt() {
        if (RegistrationHelper.isLoggedIn() && DefaultBrowserHelper.shouldShowAppOpenPrompt()) {
            BasicOneButtonIconDialog defaultBrowserDialog = getDefaultBrowserRewardDialog(TrackingStrings.FOURTH_OPEN, "has_seen_default_browser_d3");
            DialogManager.showDialog(this, defaultBrowserDialog);
        }
    }

    private void checkRateUsNudgeExperiment() {
        // Only variant 1 runs the rate-us check.
        if (ExperimentManager.getExperimentVariant("browser_rate_dialog_stars") == 1) {
            handleRateUsNudge();
        }
    }

    private void handleRateUsNudge() {
        // The callback receives the time of the last top-up from WalletWrapper; a value of -1
        // never triggers a prompt.
        Continuation showRateUsDialogCallback = new Continuation<Long>() {

            @Override
            public void run(Long lastReceivedDate) {
                long lastAskedForRating = SharedPrefs.getLong("last_asked_for_rating");

                // Asks again only if a top-up arrived at or after the last ask and the user has
                // not rated. Example: last ask 1000, top-up 1200 → asks; top-up 900 → no.
                if (lastReceivedDate != -1 && lastReceivedDate >= lastAskedForRating &&
                        !SharedPrefs.getBoolean("has_rated")) {

                    // The ask time is stored before the burst check, so it moves forward even when
                    // the dialog below is not shown.
                    SharedPrefs.putLong("last_asked_for_rating", Clock.getInstance().getTime());

                    if (SharedPrefs.getBoolean("has_closed_points_earned_burst")) {
                        DialogManager.showDialog(AlraRelBrowserActivity.this, RateUsDialog.newInstance());
                        CounterClient.count(TrackingStrings.RATE_APP_DIALOG, TrackingStrings.VIEW);
                    }
                }
            }
        };

        WalletWrapper.getInstance().lastReceivedTopup(showRateUsDialogCallback);
    }

    public void togglePartial() {
        // The flag is flipped first, so the branch and the event both carry the new state.
        // Example: closed (false) → true → openPartial, then the nav is marked active.
        partialVisible = !partialVisible;
        if (partialVisible) {
            BasementPartialPresenter.openPartial(this, partialViewHolder);
        } else {
            BasementPartialPresenter.closePartial(this, partialViewHolder);
        }
        getBottomNav().setPartialActive(partialVisible);
        EventBus.getDefault().post(new BottomNavPartialToggleEvent(partialVisible));
    }

    public void closePartial() {
        // Safe to call at any time; when the partial is already closed it does nothing.
        if (partialVisible) {
            togglePartial();
        }
    }

    public boolean isPartialVisible() {
        return partialVisible;
    }

    /**
     * A non-static inner class, so its handlers can reach the activity's fields and methods.
     */
    private class EventBusHandler {

        void register() {
            // EventBus rejects registering the same subscriber twice, so registration happens only
            // when not already registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        void unregister() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void pointsUpdated(PointsUpdatedEvent event) {
            // Animates the new balance, then lets the snackbar class decide whether a page-load
            // points snackbar is due.
            updateToolbarPoints(true);
            ViewGroup parent = findViewById(R.id.bottom_container);
            PageloadPointsSnackbar.checkAndShow(AlraRelBrowserActivity.this, parent);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onPointsBoostsUpdated(PointsBoostsAvailableUpdatedEvent event) {
            // Updated boosts can make the welcome boost or a streak available, so both checks run
            // again.
            AlraRelBrowserActivity.this.showWelcomeModal();
            AlraRelBrowserActivity.this.handleStreakModal();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void interstitialEvent(OnInterstitialInitSuccessEvent event) {
            Log.d(TAG, "handling OnInterstitialInitSuccessEvent...");
            // Removes the sticky event, so handlers that register later do not receive it again.
            EventBus.getDefault().removeStickyEvent(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAppVersionTooLowDetected(AppVersionTooLowEvent event) {
            showAppVersionTooLowActivity();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDisbursementEvent(DisbursementEvent event) {
            Log.d(TAG, "onDisbursementEvent: event.satus = " + event.getStatus());
            DialogManager.showDisbursementDialog(AlraRelBrowserActivity.this, event);
            // Closes the partial so it does not stay open behind the disbursement dialog.
            closePartial();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFTUETutorialStepEvent(FTUETutorialStepEvent event) {
            // Only step 1 restarts the tutorial callouts.
            if (event.step == 1) {
                handleTutorial();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFullScreenModeChanged(FullScreenModeChangedEvent event) {
            setFullScreen(event.fullScreenMode);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNightModeToggle(NightModeToggleEvent event) {
            toggleNightModeOverlay(event);
            // The location bar and, if present, the toolbar are told about the toggle after the
            // overlay changes.
            LocationBarLayout locationBar = findViewById(org.chromium.chrome.R.id.location_bar);
            locationBar.onNightModeToggled(event);

            Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
            if (toolbarLayout.isPresent()) {
                ToolbarLayout layout = toolbarLayout.get();
                layout.onNightModeToggled(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDownloadStarted(AlraRelDownloadStartedBusEvent event) {
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReferralValueUpdated(ReferralValueChangeEvent event) {
            // Only when referrals are enabled and a toolbar exists is the referral-increase
            // callout anchored to the toolbar's referral view.
            if (ReferralManager.areReferralsEnabled()) {
                Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
                if (toolbarLayout.isPresent()) {
                    View referralsEnabledButton = toolbarLayout.get().findViewById(org.chromium.chrome.R.id.alrarel_toolbar_referral_callout);
                    handleReferralIncreaseCallout(referralsEnabledButton);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBonusRedeemed(PointsBoostsRedeemedUpdatedEvent event) {
            Optional<PointBoost> boost = event.getPointBoost();
            // A missing boost is only counted; no snackbar appears.
            if (!boost.isPresent()) {
                CounterClient.count(TrackingStrings.BONUS_POINTS, TrackingStrings.SNACKBAR_HANDLER, TrackingStrings.MISSING_DATA);
            } else {
                PointBoost pointBoost = boost.get();
                CounterClient.count(TrackingStrings.BONUS_POINTS.value(), TrackingStrings.SNACKBAR_HANDLER.value(), pointBoost.getType());
                // The first count logs every boost by type; the second, tagged as post-filtering,
                // logs only those the snackbar chose to show.
                if (BonusReceivedSnackbar.shouldShowForBoost(pointBoost)) {
                    CounterClient.count(TrackingStrings.BONUS_POINTS.value(),
                            TrackingStrings.SNACKBAR_HANDLER.value(), pointBoost.getType(),
                            TrackingStrings.POST_FILTERING.value());
                    ViewGroup parentView = (ViewGroup) findViewById(R.id.bottom_container);
                    // -2: shown until dismissed
                    BonusReceivedSnackbar snackbar = BonusReceivedSnackbar.makeForBonus(parentView, -2, pointBoost);
                    final View jumpToTopButton = findViewById(R.id.jump_to_top_button);
                    // Hides the jump-to-top button while the snackbar shows and restores its
                    // earlier visibility on dismissal. If dismissal comes without onShown,
                    // storedState keeps its default 0, which is View.VISIBLE.
                    snackbar.addCallback(new AlraRelSnackbar.BaseCallback<BonusReceivedSnackbar>() {
                        private int storedState;

                        @Override
                        public void onShown(BonusReceivedSnackbar snackbar) {
                            super.onShown(snackbar);
                            if (null != jumpToTopButton) {
                                storedState = jumpToTopButton.getVisibility();
                                jumpToTopButton.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onDismissed(BonusReceivedSnackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            if (null != jumpToTopButton) {
                                jumpToTopButton.setVisibility(storedState);
                            }
                        }
                    });

                    snackbar.show();
                }
            }

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReferralRewardComplete(ReferralCompleteEvent event) {
            CounterClient.count(TrackingStrings.BONUS_POINTS, TrackingStrings.SNACKBAR_HANDLER, TrackingStrings.REFERRAL);
            // The pending flag is cleared before the enabled check, so a pending snackbar with
            // referrals disabled is dropped, not kept for later.
            ReferralManager.clearPendingReferralSnackbar();
            if (ReferralManager.areReferralsEnabled()) {
                ViewGroup parentView = (ViewGroup) findViewById(R.id.bottom_container);
                BonusReceivedSnackbar snackbar = BonusReceivedSnackbar.makeForReferral(parentView, 0);
                final View jumpToTopButton = findViewById(R.id.jump_to_top_button);
                snackbar.addCallback(new AlraRelSnackbar.BaseCallback<BonusReceivedSnackbar>() {
                    private int storedState;

                    @Override
                    public void onShown(BonusReceivedSnackbar snackbar) {
                        super.onShown(snackbar);
                        if (null != jumpToTopButton) {
                            storedState = jumpToTopButton.getVisibility();
                            jumpToTopButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDismissed(BonusReceivedSnackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (null != jumpToTopButton) {
                            jumpToTopButton.setVisibility(storedState);
                        }
                    }
                });

                snackbar.show();
            }
        }
    }

    /**
     * Delegates to PointBoostManager, which decides whether a streak modal is due.
     */
    public void handleStreakModal() {
        PointBoostManager.checkAndDisplayStreakModal(AlraRelBrowserActivity.this);
    }

    public void handleTutorial() {
        // Runs only on the new tab page. A due welcome modal takes priority and stops the
        // callouts; otherwise the account, top-up and referral callouts are tried in that order.
        if (NewTabPage.isNTPUrl(getCurrentTabUrl())) {
            Optional<ToolbarLayout> toolbarLayoutOptional = getToolbarLayout();
            if (toolbarLayoutOptional.isPresent()) {
                if (shouldShowWelcomeModal()) {
                    showWelcomeModal();
                    return;
                }

                LinearLayout balanceView = toolbarLayoutOptional.get().findViewById(org.chromium.chrome.R.id.alrarel_toolbar_points_container);
                View referralCallout = toolbarLayoutOptional.get().findViewById(org.chromium.chrome.R.id.alrarel_toolbar_referral_callout);

                // The three callouts run only when the balance view exists, including the referral
                // one, which anchors elsewhere.
                if (null != balanceView) {
                    handleAccountCallout(balanceView);
                    handleTopupCallout(balanceView);
                    handleReferralIncreaseCallout(referralCallout);
                }
            }
        }
    }

    private boolean shouldShowWelcomeModal() {
        String welcomeBoostType = FTUEHelper.getWelcomeBoostType();
        // True only when the modal is unseen and a non-blank boost type is set.
        return !FTUEHelper.hasSeenWelcomeModal() && !StringUtils.isBlank(welcomeBoostType);
    }

    private void showWelcomeModal() {
        String welcomeBoostType = FTUEHelper.getWelcomeBoostType();
        if (shouldShowWelcomeModal()) {
            // The boost is fetched asynchronously and handled on the UI thread; a null boost shows
            // nothing.
            PointBoostManager.getBoostForType(welcomeBoostType, boost -> ThreadManager.runOnUiThread(() -> {
                if (boost != null) {
                    CounterClient.count(TrackingStrings.DIALOG_REQUEST.value(), WelcomeModalDialog.class.getSimpleName(), welcomeBoostType);
                    DialogManager.showDialog(this, WelcomeModalDialog.getInstance(boost));
                }
            }));
        }
    }

    public void handleReferralIncreaseCallout(View toolbarView) {
        // Runs only when neither the account nor the top-up callout is showing.
        if ((accountCallout == null || !accountCallout.isShowing()) && (topupCallout == null || !topupCallout.isShowing())) {
            // The callout is built once, anchored to the first view passed; later calls reuse it
            // with that anchor and only reset the click listener.
            if (referralIncreaseCallout == null) {
                referralIncreaseCallout = new ReferralIncreaseCallout(toolbarView);
            }

            referralIncreaseCallout.setOnClickListener(view -> {
                CounterClient.count(TrackingStrings.REFERRAL_INCREASE_CALLOUT.value(), TrackingStrings.CLICK.value(), String.valueOf(ReferralManager.getReferralValue()));
                referralIncreaseCallout.dismiss();
                MyAccountActivity.startMyAccount(MyAccountActivity.MyAccountTarget.EARN);
            });

            referralIncreaseCallout.show();
        }
    }

    public void handleAccountCallout(final View balanceView) {
        // A new callout is built on each call where none is showing, replacing the field's
        // previous instance.
        if (accountCallout == null || !accountCallout.isShowing()) {
            accountCallout = new FTUEAccountCallout(balanceView);
            accountCallout.setOnClickListener(arg0 -> {
                CounterClient.count(TrackingStrings.FTUE_POINTS_CALLOUT, TrackingStrings.CLICK);
                accountCallout.dismiss();
                MyAccountActivity.startMyAccount(MyAccountActivity.MyAccountTarget.RECHARGE);
            });

            accountCallout.show();
        }
    }

    public void handleTopupCallout(final View balanceView) {
        // In handleTutorial this runs just after handleAccountCallout, so it continues only if
        // that callout is not showing at this point.
        if (accountCallout == null || !accountCallout.isShowing()) {
            com.ralvonix.ewallet.sdk.utility.Continuation<PhoneNumber> loginContinuation =
                    new com.ralvonix.ewallet.sdk.utility.Continuation<PhoneNumber>() {
                @Override
                public void run(PhoneNumber phoneNumber) {
                    // Needs a phone record with a mobile brand; products for that brand are loaded
                    // and passed to the two-argument overload.
                    if (phoneNumber != null && phoneNumber.getMobileBrand().isPresent()) {
                        TopupDatabase.getInstance().getProductsForBrand(phoneNumber.getMobileBrand().get(),
                                productList -> handleTopupCallout(balanceView, productList));
                    }
                }
            };

            // Starts with the last logged-in phone number from the wallet SDK, looked up
            // asynchronously.
            WalletSDK.PhoneNumbers.getPhoneNumberAsync(this, WalletSDK.getLastLoginPhoneNumber(this), loginContinuation);
        }
    }

    public void handleTopupCallout(View balanceView, List<TopupProduct> products) {
        // The products arrive later through callbacks, so the new tab page and a live activity are
        // checked again before showing anything.
        if (NewTabPage.isNTPUrl(getCurrentTabUrl())
                && !isFinishing() && !isActivityFinishing() && !isActivityDestroyed()) {
            // Built once; later calls reuse the same callout and anchor.
            if (topupCallout == null) {
                topupCallout = new FTUETopupReadyCallout(balanceView);
            }
            topupCallout.setOnClickListener(arg0 -> {
                CounterClient.count(TrackingStrings.FTUE_TOPUP_CALLOUT, TrackingStrings.CLICK);
                topupCallout.dismiss();
                MyAccountActivity.startMyAccount(MyAccountActivity.MyAccountTarget.RECHARGE);
            });
            topupCallout.show(products);
        }
    }

    @Override
    public void postInflationStartup() {
        super.postInflationStartup();
        // The soft keyboard starts hidden, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setBottomNavDividerColor(final int style) {
        // Reads navDivider without a null check, so it needs finishNativeInitialization to have
        // assigned it.
        int dividerColor = StyleUtils.getStyledColor(this, style, R.attr.bottomNavDividerColor);
        navDivider.setBackgroundColor(dividerColor);
    }

    public String getCurrentTabUrl() {
        final Tab currentTab = getActivityTab();
        // Returns null when there is no active tab; callers such as onOmniboxFocusChanged
        // substitute a value.
        return (currentTab == null) ? null : currentTab.getUrl();
    }

    @Override
    protected int getAppMenuLayoutId() {
        return R.menu.main_menu_lite;
    }

    @Override
    protected AppMenuPropertiesDelegate createAppMenuPropertiesDelegate() {
        return new AppMenuLitePropertiesDelegate(this);
    }

    /**
     * A null tab falls back to the active tab. It returns false for no tab, a frozen tab, or a
     * bookmark model that has not loaded, so false can also mean "not known yet".
     */
    public boolean doesBookmarkExist(Tab tab) {
        if (tab == null) {
            tab = getActivityTab();
        }

        if (tab == null || tab.isFrozen()) {
            return false;
        }

        long tabBookmarkId = tab.getBookmarkId();
        // Builds the id from the tab's bookmark id and checks it against a freshly created
        // BookmarkModel.
        BookmarkId bookmarkId = new BookmarkId(tabBookmarkId, 0);

        BookmarkModel bookmarkModel = new BookmarkModel();
        if (!bookmarkModel.isBookmarkModelLoaded()) {
            return false;
        }

        return bookmarkModel.doesBookmarkExist(bookmarkId);
    }

    private void openNotificationUrlIfNecessary(Intent intent) {
        String url = IntentUtils.safeGetStringExtra(intent, "notification_url_message_url");
        String title = IntentUtils.safeGetStringExtra(intent, "notification_url_message_title");
        // Blank or missing URLs are ignored, and the extras then stay on the intent.
        if (!StringUtils.isBlank(url)) {
            // Macros are filled in only when MacroHelper allows it.
            if (MacroHelper.shouldSubstituteMacros()) {
                url = MacroHelper.populateStaticMacros(url);
            }

            // Only the URL extra is removed, which is enough to stop a repeat; the title extra
            // stays.
            intent.removeExtra("notification_url_message_url");
            final Tab currentTab = getActivityTab();
            // Loads into the active tab if there is one; otherwise it opens a new tab launched as
            // if from a link.
            if (currentTab != null) {
                currentTab.loadUrl(new LoadUrlParams(url));
            } else {
                getTabCreator(false).launchUrl(url, TabModel.TabLaunchType.FROM_LINK);
            }

            CounterClient.count(TrackingStrings.NOTIFICATIONS.value(), TrackingStrings.URL_MESSAGE.value(), TrackingStrings.CLICK.value(), title);
        }
    }

    // BEGIN KEYBOARD SHOW/HIDE HANDLERS
    private void onHideKeyboard() {
        if (!isFullscreen) {
            getBottomNav().setVisibility(View.VISIBLE);
        }
    }

    private void onShowKeyboard() {
        getBottomNav().setVisibility(View.GONE);
    }

    private void attachOnGlobalLayoutListener() {
        // Created and attached only once, on mainLayout, which must already be set.
        if (onGlobalLayoutListener == null) {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onLayoutChange();
                }
            };

            ViewTreeObserver mainObserver = mainLayout.getViewTreeObserver();
            mainObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    public void onLayoutChange() {
        // Acts only on changes. Example: the keyboard opens → true differs from the stored false →
        // the nav is hidden; later layouts with the keyboard still open do nothing.
        boolean nowShowingKeyboard = UiUtils.isKeyboardShowing(this, mainLayout);
        if (nowShowingKeyboard != isKeyboardShowing) {
            isKeyboardShowing = nowShowingKeyboard;
            if (isKeyboardShowing) {
                onShowKeyboard();
            } else {
                onHideKeyboard();
            }
        }
    }
    // END KEYBOARD SHOW/HIDE HANDLERS

    public void setFullScreen() {
        // Applies the mode stored in FullScreenHelper.
        setFullScreen(FullScreenHelper.getFullScreenMode());
    }

    public void setFullScreen(int mode) {
        // mode is a bitmask of View system UI visibility flags, applied to the decor view.
        getWindow().getDecorView().setSystemUiVisibility(mode);
    }

    public void setStatusBarColor() {
        // Colours the status bar from the toolbar's primary colour for the current tab.
        setStatusBarColor(getActivityTab(), getToolbarManager().getPrimaryColor());
    }

    /**
     * Cached after the first lookup of the id that NightModeHelper supplies.
     */
    private View getNightModeOverlay() {
        if (null == nightModeOverlay) {
            nightModeOverlay = findViewById(NightModeHelper.getNightModeId());
        }
        return nightModeOverlay;
    }

    @Override
    public void onOverviewModeStartedShowing(boolean showToolbar) {
        super.onOverviewModeStartedShowing(showToolbar);
        Optional<ToolbarLayout> toolBarLayout = getToolbarLayout();
        if (toolBarLayout.isPresent()) {
            // While the tab overview shows, the menu button is visible and the overlay's top
            // margin is 0, so it covers from the very top.
            toolBarLayout.get().setMenuButtonVisibility(View.VISIBLE);
        }
        View overlay = getNightModeOverlay();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        params.topMargin = 0;
        overlay.setLayoutParams(params);
    }

    @Override
    public void onOverviewModeStartedHiding(boolean showToolbar, boolean delayAnimation) {
        super.onOverviewModeStartedHiding(showToolbar, delayAnimation);
        Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
        if (toolbarLayout.isPresent()) {
            // When the overview hides, the menu button goes and the overlay starts below the
            // toolbar, offset by the toolbar's current height.
            toolbarLayout.get().setMenuButtonVisibility(View.GONE);
        }
        View overlay = getNightModeOverlay();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        params.topMargin = getToolbarManager().getToolbar().getHeight();
        overlay.setLayoutParams(params);
    }

    /**
     * Empty when there is no toolbar manager, which lets callers skip their toolbar work.
     */
    private Optional<ToolbarLayout> getToolbarLayout() {
        ToolbarManager manager = getToolbarManager();
        if (manager == null) {
            return Optional.empty();
        } else {
            return Optional.of(manager.getToolbarLayout());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the navDivider and bottomNav fields directly, so it relies on
     * finishNativeInitialization having set both before full-screen changes arrive.
     */
    private class AlraRelFullScreenListener extends EmptyAlraRelFullScreenListener {
        @Override
        public void onFullScreenEntered() {
            isFullscreen = true;
            navDivider.setVisibility(View.GONE);
            bottomNav.setVisibility(View.GONE);

            CounterClient.count(TrackingStrings.FULL_SCREEN, TrackingStrings.ENTER);
        }

        @Override
        public void onFullScreenExited() {
            isFullscreen = false;
            navDivider.setVisibility(View.VISIBLE);
            bottomNav.setVisibility(View.VISIBLE);

            CounterClient.count(TrackingStrings.FULL_SCREEN, TrackingStrings.EXIT);
        }
    }

    /**
     * Wires both the toolbar account button and the one inside the location bar to the same
     * handler; missing views are skipped.
     */
    private void setOmnibarAccountButtonListeners() {
        Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
        if (toolbarLayout.isPresent()) {

            View accountButton = toolbarLayout.get().findViewById(org.chromium.chrome.R.id.alrarel_toolbar_account_button);
            if (accountButton != null) {
                accountButton.setOnClickListener(view -> onAccountButtonClicked());
            }

            LocationBarLayout locationBarLayout = findViewById(org.chromium.chrome.R.id.location_bar);

            if (locationBarLayout != null) {
                View addedAccountButton = locationBarLayout.findViewById(org.chromium.chrome.R.id.alrarel_account_button);
                if (addedAccountButton != null) {
                    addedAccountButton.setOnClickListener(view -> onAccountButtonClicked());
                }
            }
        }
    }

    private void onAccountButtonClicked() {
        Tab currentTab = getActivityTab();
        // The final count tells clicks on the new tab page apart from clicks elsewhere.
        boolean isNTPURL = currentTab != null && NewTabPage.isNTPUrl(currentTab.getUrl());
        TrackingStrings pointsInOmniClick = isNTPURL ? TrackingStrings.HOMEPAGE : TrackingStrings.OFF_HOMEPAGE;
        MyAccountActivity.MyAccountTarget target = MyAccountActivity.MyAccountTarget.RECHARGE;

        // Each showing callout is counted and dismissed. The target defaults to RECHARGE, and a
        // showing referral callout, checked last, switches it to EARN.
        if (accountCallout != null && accountCallout.isShowing()) {
            CounterClient.count(TrackingStrings.FTUE_POINTS_CALLOUT, TrackingStrings.CLICK);
            accountCallout.dismiss();
            target = MyAccountActivity.MyAccountTarget.RECHARGE;
        }

        if (topupCallout != null && topupCallout.isShowing()) {
            CounterClient.count(TrackingStrings.FTUE_TOPUP_CALLOUT, TrackingStrings.CLICK);
            topupCallout.dismiss();
            target = MyAccountActivity.MyAccountTarget.RECHARGE;
        }

        if (referralCallout != null && referralCallout.isShowing()) {
            CounterClient.count(TrackingStrings.REFERRAL_CALLOUT, TrackingStrings.CLICK);
            referralCallout.dismiss();
            target = MyAccountActivity.MyAccountTarget.EARN;
        }

        MyAccountActivity.startMyAccount(target);
        CounterClient.count(TrackingStrings.ACCOUNT_IN_OMNI_CLICK, pointsInOmniClick);
    }

    private void setOmnibarPointsListener() {
        Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
        if (toolbarLayout.isPresent()) {

            LinearLayout container = toolbarLayout.get().findViewById(org.chromium.chrome.R.id.alrarel_toolbar_points_container);
            if (container != null) {
                // Tapping the points container behaves the same as tapping the account button.
                container.setOnClickListener(view -> onAccountButtonClicked());
            }
        }
    }

    private void updateToolbarPoints(boolean shouldAnimate) {
        // The lookup is retried on each call until the view is found; without a toolbar the method
        // returns early.
        if (pointsTextView == null) {
            Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
            if (!toolbarLayout.isPresent()) {
                return;
            }

            pointsTextView = toolbarLayout.get().findViewById(org.chromium.chrome.R.id.alrarel_toolbar_points_text_view);
        }

        if (pointsTextView != null) {
            // Shows PointsManager's current balance, animated only when asked, as pointsUpdated
            // does.
            pointsTextView.setPoints(PointsManager.getPoints(), shouldAnimate);
        }
    }

    public void updateToolbarBackground() {
        Optional<ToolbarLayout> toolbarLayout = getToolbarLayout();
        if (!toolbarLayout.isPresent()) {
            return;
        }

        // Only ToolbarPhone toolbars get the background refresh; other layouts are left as they
        // are.
        if (ToolbarPhone.class.isAssignableFrom(toolbarLayout.get().getClass())) {
            ToolbarPhone toolbar = (ToolbarPhone) toolbarLayout.get();
            toolbar.updateToolbarBackgroundIfNeeded();
        }
    }

    public void hideSearchIconCallout() {
        View container = findViewById(R.id.search_callout_container);
        if (null != container) {
            container.setVisibility(View.GONE);
        }
    }

    public void showSearchIconCallout() {
        // The container is raised, wired and animated before it is made visible.
        if (shouldShowSearchCallout()) {
            View container = findViewById(R.id.search_callout_container);
            if (null != container) {
                container.bringToFront();
                container.setOnClickListener(view -> {
                            // A tap hides the callout and records the click, which turns the
                            // callout off for good through shouldShowSearchCallout.
                            container.setVisibility(View.GONE);
                            searchCalloutClicked();
                        }
                );
                startSearchCalloutAnimation();
                container.setVisibility(View.VISIBLE);
                // The show time and count recorded here feed the once-a-day and three-times checks
                // in shouldShowSearchCallout.
                PreferencesManager.setSearchIconCalloutShownAt(System.currentTimeMillis());
                PreferencesManager.incrementSearchIconCalloutShownCount();
                CounterClient.count(TrackingStrings.SEARCH_ICON_CALLOUT, TrackingStrings.SHOWN);
            }
        }
    }

    private void searchCalloutClicked() {
        PreferencesManager.setSearchIconOrCalloutClicked(true);
        focusNewTabUrlBar();
        CounterClient.count(TrackingStrings.SEARCH_ICON_CALLOUT, TrackingStrings.CLICK);
    }

    public void startSearchCalloutAnimation() {
        View calloutContainerView = findViewById(R.id.search_callout_container);
        // Bounce the callout up and down ten times.
        ObjectAnimator anim = ObjectAnimator.ofFloat(calloutContainerView, "translationY",
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0, 10, 0,
                0);
        // 31 keyframes spread over 10000 ms give one second per bounce; the 10 is a translationY
        // offset in pixels.
        anim.setDuration(10000);
        anim.start();
    }

    private int getSearchCalloutStartMargin() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int buttonWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dm);
        // Integer division comes before the 1.5 factor. Example: 1080 px wide at density 3 →
        // button 150 px; 1080/5 = 216, × 1.5 = 324, minus 150 = 174 px.
        return (int) ((dm.widthPixels / 5) * 1.5) - buttonWidthPx;
    }

    private void setSearchCalloutMargins() {
        View calloutContainerView = findViewById(R.id.search_callout_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) calloutContainerView.getLayoutParams();
        // setMarginStart needs API 17 or later; older devices keep the margin from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginStart(getSearchCalloutStartMargin());
            calloutContainerView.setLayoutParams(params);
        }
    }

    private boolean shouldShowSearchCallout() {
        // Only variant 2 of the experiment can show the callout.
        if (ExperimentManager.getExperimentVariant("browser_bottom_nav_search") != 2) {
            return false;
        }

        if (PreferencesManager.wasSearchIconOrCalloutClicked()) {
            return false;
        }

        long firstCheckedAt = PreferencesManager.getSearchIconCalloutFirstCheckedAt();
        long currentTimeInMillis = System.currentTimeMillis();
        // The first check only records the time and returns false, which starts the waiting
        // period.
        if (firstCheckedAt == 0) {
            PreferencesManager.setSearchIconCalloutFirstCheckedAt(currentTimeInMillis);
            return false;
        } else if ((int) (currentTimeInMillis / MILLS_IN_DAY) - (int) (firstCheckedAt / MILLS_IN_DAY) <= 2) {
            // Only show the callout once more than two days have passed since the first check
            return false;
        } else if (PreferencesManager.getSearchIconCalloutShownCount() >= 3) {
            // Never show the callout more than three times
            return false;
        }

        // A stored time of 0 counts as day 0, so a callout never shown yet passes this check.
        long lastTimeShown = PreferencesManager.getSearchIconCalloutShownAt();
        int currentDateAsInt = (int) (currentTimeInMillis / MILLS_IN_DAY);
        int lastShownDateAsInt = (int) (lastTimeShown / MILLS_IN_DAY);
        // Only show the callout if we have not yet shown it today
        return currentDateAsInt != lastShownDateAsInt;
    }
}
