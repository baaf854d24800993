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

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import org.chromium.chrome.browser.UrlConstants;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * E9: on the new tab page, a user with a welcome-back bonus sees how far their browsing streak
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

        // A day of browsing moves the streak; the boosts are synced and a welcome-back bonus arrives.
        int points = PointsManager.getPoints();
        test.load("https://news.example/today");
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
    }
}
