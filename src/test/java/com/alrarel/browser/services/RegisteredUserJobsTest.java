package com.alrarel.browser.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.helpers.GcmHelper;
import com.alrarel.browser.helpers.PeriodicJobHelper;
import com.alrarel.browser.managers.PointsManager;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The jobs that need a registered user: GCM token registration, point sync and the daily job. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredUserJobsTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000101");
    private final List<Intent> startedBefore = new ArrayList<>();

    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private ServiceController<AlraRelBrowserBackgroundService> runScheduledJob(String tag) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(test.app.getPackageManager()).installPackage(playServices);
        PeriodicJobHelper.schedulePeriodicTasks(test.app);
        assertTrue(GcmNetworkManager.getInstance(test.app).runTask(tag));
        // The jobs' immediate runs (on a background thread) may have started services first.
        Intent started;
        while (!GcmTaskService.SERVICE_ACTION_EXECUTE_TASK.equals(
                (started = shadowOf(test.app).getNextStartedService()).getAction())) {
            startedBefore.add(started);
        }
        return Robolectric.buildService(AlraRelBrowserBackgroundService.class, started).create()
                .startCommand(0, 1);
    }

    @Test
    public void refreshedTokenIsSentToTheServer() throws Exception {
        GcmHelper.setGcmTokenSyncedSuccessfully(false);
        Robolectric.buildService(AlraRelBrowserGCMInstanceIDListenerService.class).create().get()
                .onTokenRefresh();
        Intent started = shadowOf(test.app).getNextStartedService();
        assertEquals(AlrarelBrowserRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlrarelBrowserRegistrationIntentService.class, started).create().get()
                .onHandleIntent(started);
        await("token not synced", GcmHelper::getGcmTokenSyncedSuccessfully);
    }

    @Test
    public void pointSyncJobTakesTheServersPoints() throws Exception {
        PointsManager.setPoints(12345, 1);
        runScheduledJob("POINT_SYNC_JOB");
        await("points not synced", () -> PointsManager.getPoints() != 12345);
        assertNotEquals(1, PointsManager.getPointsUpdateTimestamp());
    }

    @Test
    public void dailyJobRunsEveryStep() throws Exception {
        GcmHelper.setGcmTokenSyncedSuccessfully(false);
        ServiceController<AlraRelBrowserBackgroundService> service = runScheduledJob("DAILY_PERIODIC_JOB");
        // The service stops itself once onRunTask has returned, i.e. after the last step.
        await("daily job did not finish", () -> shadowOf(service.get()).isStoppedBySelf());
        boolean tokenServiceStarted = false;
        for (Intent i; (i = startedBefore.isEmpty() ? shadowOf(test.app).getNextStartedService() : startedBefore.remove(0)) != null; ) {
            tokenServiceStarted |= AlrarelBrowserRegistrationIntentService.class.getName()
                    .equals(i.getComponent().getClassName());
        }
        assertTrue(tokenServiceStarted);
    }
}
