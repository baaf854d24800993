package com.alrarel.browser.activities.rewardedvideo;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.managers.BrandBoostManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.RewardedVideoManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * The rewarded video screens of a registered user in the video experiment (50 points a
 * video). Videos come from MoPub, which has no ad to give here: the reward steps the finished
 * video triggers are run as its completion runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoActivitiesTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000100");

    @Before
    public void setUp() throws Exception {
        test.server.setExperiment("rewarded_video_bonus_points", 3, 1, null);
        AppUnderTest.startExperiments();
    }

    private static boolean hasBoost(String type) throws InterruptedException {
        PointBoostManager.syncPointBoostsBlocking();
        AtomicReference<Object> boost = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        PointBoostManager.getBoostForType(type, b -> { boost.set(b); answered.set(true); });
        idleUntil(answered::get);
        return boost.get() != null;
    }

    /** The screen shows today's progress; a finished video issues the boost (v1/issue_rewarded_video_boost). */
    @Test
    public void progressShownAndFinishedVideoIssuesBoost() throws Exception {
        RewardedVideoManager.setVideoLastWatchedAt(System.currentTimeMillis());
        RewardedVideoManager.setNumVideosWatched(2);
        RewardedVideoExplanationActivity activity = test.open(
                RewardedVideoExplanationActivity.class, new Intent(test.app, RewardedVideoExplanationActivity.class)).get();

        assertEquals(activity.getString(R.string.rewarded_video_congrats),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.rewarded_video_keep_watching, "100", "150"),
                ((TextView) activity.findViewById(R.id.description)).getText().toString());
        LinearLayout slots = activity.findViewById(R.id.progress_container);
        assertEquals(5, slots.getChildCount());
        assertEquals(activity.getString(R.string.rewarded_video_points, 50),
                ((TextView) ((LinearLayout) slots.getChildAt(4)).getChildAt(1)).getText().toString());

        RewardedVideoManager.issueRewardedVideoPointsBoost();
        idleUntil(() -> false);
        assertTrue(hasBoost("rewarded_video"));
    }

    /** All five videos watched today: the button only closes the screen until tomorrow. */
    @Test
    public void fiveVideosWatchedClosesOnOk() throws Exception {
        RewardedVideoManager.setVideoLastWatchedAt(System.currentTimeMillis());
        RewardedVideoManager.setNumVideosWatched(5);
        RewardedVideoExplanationActivity activity = test.open(
                RewardedVideoExplanationActivity.class, new Intent(test.app, RewardedVideoExplanationActivity.class)).get();

        assertEquals(activity.getString(R.string.rewarded_video_watch_tomorrow, "250"),
                ((TextView) activity.findViewById(R.id.description)).getText().toString());
        activity.findViewById(R.id.play_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The brand video screen closes when no video can load; a watched brand video activates its boost. */
    @Test
    public void brandVideoScreenAndBrandBoost() throws Exception {
        ActivityController<BeaconBrandBoostedVideoActivity> controller = Robolectric.buildActivity(
                BeaconBrandBoostedVideoActivity.class, new Intent(test.app, BeaconBrandBoostedVideoActivity.class)).setup();
        // Leaving the screen (e.g. for the video player) closes it.
        controller.pause();
        assertTrue(controller.get().isFinishing());
        controller.stop().destroy();

        BrandBoostManager.updateBrandInformation();
        idleUntil(() -> PreferencesManager.getBeaconBrandName() != null);
        BrandBoostManager.getInstance().asyncRequestActivateBeaconBrandBoost();
        idleUntil(() -> PreferencesManager.getBeaconBrandExpiration() > System.currentTimeMillis());
        assertTrue(PreferencesManager.getBeaconBrandExpiration() > System.currentTimeMillis());
        assertTrue(hasBoost("brand"));
    }
}
