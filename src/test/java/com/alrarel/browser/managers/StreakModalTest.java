package com.alrarel.browser.managers;

import static com.alrarel.browser.AppUnderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.SharedPrefs;
import com.ralvonix.apiclient.util.Clock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.chromium.chrome.browser.UrlConstants;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * On the new tab page, a user with a welcome-back bonus sees how far their browsing streak
 * has come, at most once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class StreakModalTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000801");

    @Before
    public void setUp() throws Exception {
        test.server.setExperiment("browser_streaks_redesign", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        test.openBrowser();
    }

    private int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void streakProgressShownOnceADay() throws Exception {
        // Without a welcome-back bonus nothing is shown; that is counted.
        test.load(UrlConstants.NTP_URL);
        test.awaitCount("browser", "streaks", "not_shown", "welcome_bonus_missing");

        // A day of browsing, two days ago, moves the streak; back today, the boosts are synced and
        // the server's welcome-back bonus arrives.
        int points = PointsManager.getPoints();
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        Clock.setClock(new Clock() {
            @Override
            public long getTime() {
                return twoDaysAgo;
            }
        });
        test.load("https://news.example/today");
        Clock.setClock(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> PointsManager.getPoints() > points);
        PointBoostManager.syncPointBoostsBlocking();
        PointBoost streak = PointBoostDatabase.getInstance().getBoostForType(PointBoost.BROWSING_DAY_STREAK);
        assertEquals(7, streak.getMilestone().intValue());
        assertEquals(14, streak.getProgress());
        PointBoost welcomeBack = PointBoostDatabase.getInstance().getBoostForType(PointBoost.WELCOME_BACK_REDESIGN);
        assertTrue(welcomeBack.isRedeemable());

        int before = dialogs();
        test.load(UrlConstants.NTP_URL);
        await(() -> dialogs() == before + 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        TextView title = progress.findViewById(R.id.modal_streak_reward_progress_title);
        assertTrue(title.getText().toString().startsWith("Welcome back"));
        TextView body = progress.findViewById(R.id.modal_streak_reward_progress_body);
        assertEquals("1 day in a row", body.getText().toString());
        progress.dismiss();

        test.load("https://news.example/later");
        test.load(UrlConstants.NTP_URL);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, dialogs());

        // Last shown at the same streak day a year ago: that show is not recent, so it shows again.
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        SharedPrefs.putString("streak_progress_modal_last_shown_day",
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(yearAgo.getTime()));
        test.load(UrlConstants.NTP_URL);
        await(() -> dialogs() == before + 2);
        ShadowDialog.getLatestDialog().dismiss();

        // Collecting it, as the modal's button does, redeems it on the server and adds its points.
        int collected = PointsManager.getPoints();
        PointBoostManager.activateBoost(welcomeBack, null);
        await(() -> PointsManager.getPoints() == collected + welcomeBack.getPointValue());
    }
}
