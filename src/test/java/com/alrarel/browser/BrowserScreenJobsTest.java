package com.alrarel.browser;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrarel.browser.activities.MyAccountActivity;
import com.alrarel.browser.activities.UpgradeActivity;
import com.alrarel.browser.customviews.PointsTextView;
import com.alrarel.browser.customviews.tooltips.FTUEAccountCallout;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.RateUsDialog;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.events.ReferralCompleteEvent;
import com.alrarel.browser.events.ReferralValueChangeEvent;
import com.alrarel.browser.helpers.AppVersionHelper;
import com.alrarel.browser.helpers.BrowserSettingsJobsTest;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.models.basement.BasementItem;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.service.DailyJobService;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The tabbed browser screen of a registered user. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenJobsTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    @Before
    public void setUp() throws Exception {
        // A registered user, as sign-up leaves the preferences.
        SessionHelper.setSessionToken(test.app, "wallet-session");
        SessionHelper.setUserId(test.app, "wallet-user");
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.REGISTERED);
        AppUnderTest.startExperiments();
    }

    /** The toolbar shows the user's points and follows their updates. */
    @Test
    public void toolbarShowsPoints() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        PointsManager.setPoints(2500, System.currentTimeMillis());
        idleUntil(() -> false);

        PointsTextView points = activity.findViewById(R.id.alrarel_toolbar_points_text_view);
        assertEquals(StringUtils.formatPointsText(2500), points.getText().toString());
        assertTrue(NewTabPage.isNTPUrl(activity.getCurrentTabUrl()));
    }

    /** Points set without animation while a count runs stay on the toolbar. */
    @Test
    public void toolbarKeepsPointsSetDuringACount() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        PointsTextView points = activity.findViewById(R.id.alrarel_toolbar_points_text_view);
        points.setPoints(2500);
        points.setPoints(3000, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(StringUtils.formatPointsText(3000), points.getText().toString());
    }

    /** The bottom nav counts tabs, opens the tab switcher and the basement. */
    @Test
    public void bottomNavOpensTabsAndBasement() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        TextView tabsCount = activity.findViewById(R.id.alrarel_bottom_nav_bar_tabs_count);
        assertEquals("1", tabsCount.getText().toString());

        activity.findViewById(R.id.alrarel_bottom_nav_bar_tabs).performClick();
        assertTrue(activity.isInOverviewMode());
        activity.findViewById(R.id.alrarel_bottom_nav_bar_tabs).performClick();
        assertFalse(activity.isInOverviewMode());

        activity.findViewById(R.id.alrarel_bottom_nav_bar_hamburger).performClick();
        idleUntil(() -> false);
        assertTrue(activity.isPartialVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.basement_nav_container).getVisibility());
        assertTrue(activity.handleBackPressed());
        assertFalse(activity.isPartialVisible());
    }

    /** The basement's Save page does nothing on the new tab page and downloads a web page. */
    @Test
    public void savePageDownloadsOnlyWebPages() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) test.app.getSystemService(Context.DOWNLOAD_SERVICE));
        BrowserSettingsJobsTest.tapBasementItem(activity, BasementItem.SAVE_PAGE);
        assertEquals(0, downloads.getRequestCount());

        assertTrue(activity.handleBackPressed());
        test.load("https://news.example/today");
        BrowserSettingsJobsTest.tapBasementItem(activity, BasementItem.SAVE_PAGE);
        assertEquals(1, downloads.getRequestCount());
    }

    /** The text of the callout over the browser, once one shows. */
    private String shownCalloutCopy() throws InterruptedException {
        idleUntil(() -> shadowOf(test.app).getLatestPopupWindow() != null);
        PopupWindow callout = shadowOf(test.app).getLatestPopupWindow();
        assertNotNull(callout);
        assertTrue(callout.isShowing());
        return ((TextView) callout.getContentView().findViewById(R.id.copy)).getText().toString();
    }

    /** On the new tab page a new user gets the points callout. */
    @Test
    public void newTabPageShowsPointsCallout() throws Exception {
        test.openBrowser();
        assertTrue(shownCalloutCopy().contains("points"));
    }

    /**
     * A user who logged in with a number whose operator sells packs their points buy, the
     * points callout seen at an earlier start, gets the top-up-ready callout once the daily job
     * has stored the packs.
     */
    @Test
    public void newTabPageShowsTopupReadyCallout() throws Exception {
        test.server.stop();
        test.server = BrowserUserTestSupport.startServerForWallet(test.app);
        test.logIntoWallet("919800000040");
        AtomicBoolean set = new AtomicBoolean();
        WalletSDK.Logins.setOperatorRequest(test.app, "919800000040", "jio", "mh", true, r -> set.set(true), () -> { });
        idleUntil(set::get);
        test.server.addPromoCode("TOPUP", 150, 0);
        BrowserUserTestSupport.registerWithBrowser("TOPUP");
        PointBoostManager.syncPointBoostsBlocking();
        PointBoostManager.getBoostForType("promo_code", boost -> PointBoostManager.activateBoost(boost, null));
        idleUntil(() -> PointsManager.getPoints() >= 150);
        SharedPrefs.incrementCount(FTUEAccountCallout.getPrefKey());
        test.openBrowser();
        idleUntil(() -> WalletSDK.PhoneNumbers.phoneNumbersLastSyncedAt(test.app) > 0);

        assertTrue(new FirebaseJobDispatcher(new GooglePlayDriver(test.app)).runJob("com.ralvonix.ewallet.sdk.DailyJobService"));
        Robolectric.buildService(DailyJobService.class, shadowOf(test.app).getNextStartedService()).create().startCommand(0, 1);
        idleUntil(() -> !TopupDatabase.getInstance().getProductsForBrandBlocking("Jio").isEmpty());
        test.load(UrlConstants.NTP_URL);
        assertTrue(shownCalloutCopy().contains("top-up"));
    }

    /** A raised referral value shows its callout under the toolbar's referral button. */
    @Test
    public void raisedReferralValueShowsItsCallout() throws Exception {
        SharedPrefs.putString("referral_style", "raw_points");
        SharedPrefs.putInt("referral_value_v2", 500);
        SharedPrefs.putInt("last_referral_value_seen", 100);
        SharedPrefs.putInt("dau_day_for_referral_increase_callout", 0);
        test.openBrowser();
        idleUntil(() -> shadowOf(test.app).getLatestPopupWindow() != null);
        PopupWindow pointsCallout = shadowOf(test.app).getLatestPopupWindow();
        pointsCallout.dismiss();
        EventBus.getDefault().post(new ReferralValueChangeEvent());
        idleUntil(() -> shadowOf(test.app).getLatestPopupWindow() != pointsCallout);

        PopupWindow callout = shadowOf(test.app).getLatestPopupWindow();
        assertTrue(callout.isShowing());
        TextView copy = callout.getContentView().findViewById(R.id.copy);
        assertTrue(copy.getText().toString().startsWith("Limited time"));
    }

    /**
     * The bottom banner's waterfall starts with the browser and shows a banner; its
     * loads every 30 s come to a trending search term, whose tap opens its search and counts the
     * banner click.
     */
    @Test
    public void bottomBannerShowsTrendingSearchThatOpensItsSearch() throws Exception {
        test.server.stop();
        test.register("919800000050");
        AlraRelBrowserActivity activity = test.openBrowser();
        ViewGroup banner = activity.findViewById(R.id.bottom_banner_ad);
        idleUntil(() -> banner.getChildCount() > 0);
        assertEquals(1, banner.getChildCount());
        for (int load = 0; load < 3 && banner.findViewById(R.id.trending_search_banner_query) == null; load++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            idleUntil(() -> banner.findViewById(R.id.trending_search_banner_query) != null);
        }
        TextView query = banner.findViewById(R.id.trending_search_banner_query);
        assertNotNull(query);
        assertFalse(query.getText().toString().isEmpty());

        banner.performClick();
        idleUntil(() -> false);
        assertTrue(activity.getCurrentTabUrl(),
                activity.getCurrentTabUrl().endsWith(URLEncoder.encode(query.getText().toString(), "UTF-8")));
        test.awaitCount("browser", "banner", "click", "trending_search", UrlConstants.NTP_URL);
    }

    /** A URL notification's intent opens its URL in the browser. */
    @Test
    public void notificationUrlOpens() throws Exception {
        Intent intent = new Intent(test.app, AlraRelBrowserActivity.class);
        intent.putExtra("notification_url_message_url", "https://news.example/today");
        intent.putExtra("notification_url_message_title", "Today");
        AlraRelBrowserActivity activity = test.openBrowser(intent);

        assertEquals("https://news.example/today", activity.getCurrentTabUrl());
        assertFalse(intent.hasExtra("notification_url_message_url"));
    }

    /** Four or five stars in the rate-us dialog send the user to the store. */
    @Test
    public void fiveStarsOpenTheStore() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        DialogManager.showDialog(activity, RateUsDialog.newInstance());
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
        dialog.findViewById(R.id.dialog_rate_us_positive_button).performClick();

        Intent store = shadowOf(test.app).getNextStartedActivity();
        assertEquals("market://details?id=com.alrarel.browser", store.getDataString());
    }

    /** Below the minimum supported version only the upgrade screen is left, in a new task. */
    @Test
    public void unsupportedVersionOpensUpgrade() throws Exception {
        AppVersionHelper.setMinimumSupportedVersion(BuildConfig.VERSION_CODE + 1);
        AlraRelBrowserActivity activity = test.openBrowser();
        idleUntil(activity::isFinishing);

        Intent upgrade = shadowOf(test.app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue((upgrade.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    /** A request the server refuses as from a too-low version opens the upgrade screen (ApiClient's handler). */
    @Test
    public void versionRefusedByTheServerOpensUpgrade() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        test.server.setMinimumVersions(BuildConfig.VERSION_CODE + 1, 0);
        assertFalse(ExperimentManager.updateExperimentVariantsBlocking());
        idleUntil(activity::isFinishing);

        assertEquals(BuildConfig.VERSION_CODE + 1, AppVersionHelper.getMinimumSupportedVersion());
        Intent upgrade = shadowOf(test.app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
    }

    /** A completed referral shows the bonus snackbar above the bottom nav. */
    @Test
    public void referralRewardShowsSnackbar() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        SharedPrefs.putString("referral_style", "raw_points");
        SharedPrefs.putInt("referral_value_v2", 500);
        EventBus.getDefault().post(new ReferralCompleteEvent());
        idleUntil(() -> false);

        ViewGroup bottom = activity.findViewById(R.id.bottom_container);
        TextView text = bottom.findViewById(R.id.alrarel_snackbar_text);
        assertNotNull(text);
        assertEquals(activity.getString(R.string.snackbar_referral_received), text.getText().toString());
    }

    /** A credited disbursement shows the e-wallet credit dialog; "View my account" opens the Activity tab. */
    @Test
    public void disbursementShowsCreditDialog() throws Exception {
        test.openBrowser();
        DisbursementEvent.postResult(DisbursementEvent.Status.SUCCESS, 10, "INR");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View done = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ewallet_disbursement_button_left);
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ewallet_disbursement_button_right);
        assertTrue(done.getWidth() > 0 && done.getHeight() > 0 && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent account = shadowOf(test.app).getNextStartedActivity();
        ViewPager tabs = test.open(MyAccountActivity.class, account).get().findViewById(R.id.activity_main_view_pager);
        assertEquals(2, tabs.getCurrentItem());
    }
}
