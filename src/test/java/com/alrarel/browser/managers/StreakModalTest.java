package com.alrarel.browser.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.R;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.chromium.chrome.browser.UrlConstants;
import org.chromium.content_public.browser.LoadUrlParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/**
 * E9: on the new tab page, a user with a welcome-back bonus sees how far their browsing streak
 * has come, at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class StreakModalTest {
    private Application app;
    private ApiServer server;
    private ActivityController<AlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ArtEventBus.install();
        StartJobsTest.newProcess();
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000801");
        server.setExperiment("browser_streaks_redesign", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        await(() -> controller.get().getActivityTab() != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ApiClient.setInstance(null);
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        StartJobsTest.idleUntil(condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void load(String url) {
        controller.get().getActivityTab().loadUrl(new LoadUrlParams(url, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void streakProgressShownOnceADay() throws Exception {
        // Without a welcome-back bonus nothing is shown; that is counted.
        load(UrlConstants.NTP_URL);
        ApiClient.getInstance().flushBatchablesAsync(app);
        await(() -> server.counted("browser", "streaks", "not_shown", "welcome_bonus_missing") > 0);

        // A day of browsing moves the streak; the boosts are synced and a welcome-back bonus arrives.
        int points = PointsManager.getPoints();
        load("https://news.example/today");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> PointsManager.getPoints() > points);
        PointBoostManager.syncPointBoostsBlocking();
        PointBoost streak = PointBoostDatabase.getInstance().getBoostForType(PointBoost.BROWSING_DAY_STREAK);
        assertEquals(7, streak.getMilestone().intValue());
        assertEquals(14, streak.getProgress());
        HashMap<String, Object> none = new HashMap<>();
        PointBoostDatabase.getInstance().recordBoostBlocking(new PointBoost("welcome-back-1", 100, 20,
                PointBoost.WELCOME_BACK_REDESIGN, "wb_dialog", "wb_label", "heart",
                (int) (System.currentTimeMillis() / 1000) + 3600, true, 1, none));
        PointBoostDatabase.getInstance().recordTranslationsBlocking(
                Collections.singletonMap("wb_label", Collections.singletonMap("en", "Welcome back")));

        int before = dialogs();
        load(UrlConstants.NTP_URL);
        await(() -> dialogs() == before + 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        TextView title = progress.findViewById(R.id.modal_streak_reward_progress_title);
        assertTrue(title.getText().toString().startsWith("Welcome back"));
        TextView body = progress.findViewById(R.id.modal_streak_reward_progress_body);
        assertEquals("1 day in a row", body.getText().toString());
        progress.dismiss();

        load("https://news.example/later");
        load(UrlConstants.NTP_URL);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, dialogs());
    }
}
