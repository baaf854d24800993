package com.alrarel.browser.multiwindow;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.chrome.browser.IntentHandler;
import org.chromium.chrome.browser.document.ChromeLauncherActivity;
import org.chromium.chrome.browser.firstrun.FirstRunStatus;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The browser's second window: the launcher opens the multi-instance browser for an intent meant
 * for the second window, and it is a whole browser of its own (tab, new tab page, points toolbar).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MultiInstanceBrowserTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800001001");
    private ActivityController<MultiInstanceAlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        FirstRunStatus.setFirstRunFlowComplete(true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** What the launcher opens for its intent, with or without the second window's id. */
    private Intent launch(Integer windowId) throws InterruptedException {
        Intent intent = test.app.getPackageManager().getLaunchIntentForPackage(test.app.getPackageName());
        if (windowId != null) intent.putExtra(IntentHandler.EXTRA_WINDOW_ID, windowId);
        Robolectric.buildActivity(ChromeLauncherActivity.class, intent).setup();
        idleUntil(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        return shadowOf(test.app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheSecondWindow() throws Exception {
        assertEquals(AlraRelBrowserActivity.class.getName(), launch(null).getComponent().getClassName());
        Intent second = launch(2);
        assertEquals(MultiInstanceAlraRelBrowserActivity.class.getName(), second.getComponent().getClassName());

        controller = Robolectric.buildActivity(MultiInstanceAlraRelBrowserActivity.class, second).setup();
        MultiInstanceAlraRelBrowserActivity activity = controller.get();
        idleUntil(() -> activity.getActivityTab() != null);
        assertTrue(NewTabPage.isNTPUrl(activity.getCurrentTabUrl()));
        PointsManager.setPoints(1200, System.currentTimeMillis());
        idleUntil(() -> false);
        TextView points = activity.findViewById(R.id.alrarel_toolbar_points_text_view);
        assertEquals(StringUtils.formatPointsText(1200), points.getText().toString());
    }
}
