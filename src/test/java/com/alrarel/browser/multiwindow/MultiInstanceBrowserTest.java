package com.alrarel.browser.multiwindow;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.R;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.StringUtils;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.IntentHandler;
import org.chromium.chrome.browser.document.ChromeLauncherActivity;
import org.chromium.chrome.browser.firstrun.FirstRunStatus;
import org.chromium.chrome.browser.ntp.NewTabPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;

/**
 * C1, second window: the launcher opens the multi-instance browser for an intent meant for the
 * second window, and it is a whole browser of its own (tab, new tab page, points toolbar).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MultiInstanceBrowserTest {
    private Application app;
    private ApiServer server;
    private ActivityController<MultiInstanceAlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        ArtEventBus.install();
        StartJobsTest.newProcess();
        app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800001001");
        FirstRunStatus.setFirstRunFlowComplete(true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        ApiClient.setInstance(null);
        server.stop();
    }

    /** What the launcher opens for its intent, with or without the second window's id. */
    private Intent launch(Integer windowId) throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (windowId != null) intent.putExtra(IntentHandler.EXTRA_WINDOW_ID, windowId);
        Robolectric.buildActivity(ChromeLauncherActivity.class, intent).setup();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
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
