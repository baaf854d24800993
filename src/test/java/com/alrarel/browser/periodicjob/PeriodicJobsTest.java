package com.alrarel.browser.periodicjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.database.content.ContentDatabase;
import com.alrarel.browser.database.shortcuts.ShortcutsDatabase;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.HprofManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.TrendingSearchManager;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.helpers.PeriodicJobHelper;
import com.alrarel.browser.services.AlraRelBrowserBackgroundService;
import com.alrarel.browser.utilities.SharedPrefs;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The periodic jobs: scheduled at start through GcmNetworkManager, run by the background
 * service when the scheduler starts it with a job's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobsTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    /** Schedules the jobs as the app does at start; the scheduler then starts the job's service. */
    private void runScheduledJob(String tag, Callable<Boolean> done) throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(test.app.getPackageManager()).installPackage(playServices);
        PeriodicJobHelper.schedulePeriodicTasks(test.app);
        runTask(tag, done);
    }

    /** The scheduler starts the service of the scheduled job with its tag. */
    private void runTask(String tag, Callable<Boolean> done) throws Exception {
        shadowOf(test.app).clearStartedServices();
        assertTrue(GcmNetworkManager.getInstance(test.app).runTask(tag));
        Intent started = shadowOf(test.app).getNextStartedService();
        Robolectric.buildService(AlraRelBrowserBackgroundService.class, started).create()
                .startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(tag + " did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void everyJobTypeIsScheduled() throws Exception {
        // The user tracking job reports the install source once, then stores it.
        PreferencesManager.setInstallSource(null);
        runScheduledJob("USER_TRACKING_JOB", () -> PreferencesManager.getInstallSource() != null);
        assertEquals("unknown", PreferencesManager.getInstallSource());

        GcmNetworkManager manager = GcmNetworkManager.getInstance(test.app);
        for (PeriodicJobType type : PeriodicJobType.values()) {
            assertNotNull(type.name(), manager.getTask(type.name()));
        }
        PeriodicTask daily = (PeriodicTask) manager.getTask("DAILY_PERIODIC_JOB");
        assertEquals(24 * 60 * 60, daily.getPeriod());
        assertEquals(4 * 60 * 60, daily.getFlex());
    }

    @Test
    public void experimentRefreshJobLoadsVariants() throws Exception {
        test.server.setExperiment("push_test_experiment", 3, 2, null);
        runScheduledJob("EXPERIMENT_REFRESH_JOB",
                () -> ExperimentManager.getExperimentVariant("push_test_experiment", false) == 2);
    }

    @Test
    public void heapDumpJobUploadsAndDeletesDumps() throws Exception {
        File dir = new File(test.app.getFilesDir(), "hprof");
        dir.mkdirs();
        File dump = new File(dir, "1.hprof");
        Files.write(dump.toPath(), new byte[] {1, 2, 3});
        runScheduledJob("HPROF_UPLOAD_PERIODIC_JOB", () -> !dump.exists());
    }

    /**
     * A dump that fails to upload stays for the next run, but only the five newest are kept;
     * files not named .hprof are left alone.
     */
    @Test
    public void failedHeapDumpsStayUpToTheFiveNewest() throws Exception {
        File dir = new File(test.app.getFilesDir(), "hprof");
        dir.mkdirs();
        for (int i = 1; i <= 7; i++) {
            File dump = new File(dir, i + ".hprof");
            Files.write(dump.toPath(), new byte[] {(byte) i});
            dump.setLastModified(1_600_000_000_000L + i * 1000L);
        }
        File other = new File(dir, "notes.txt");
        Files.write(other.toPath(), new byte[] {0});
        test.server.stop(); // no relay to take them

        HprofManager.uploadPendingHeapDumps();
        String[] left = dir.list();
        java.util.Arrays.sort(left);
        assertEquals(java.util.Arrays.asList("3.hprof", "4.hprof", "5.hprof", "6.hprof", "7.hprof", "notes.txt"),
                java.util.Arrays.asList(left));
    }

    /**
     * The refresh jobs, run by tag, fetch from the stand-in and keep its answer.
     * The start's immediate runs fetch no ads or shortcuts while the user is outside their
     * experiments, so those two are fetched by the periodic runs.
     */
    @Test
    public void refreshJobsKeepWhatTheServerAnswers() throws Exception {
        test.server.stop();
        test.register("919800002001");
        runScheduledJob("DIRECT_CPI_PERIODIC_JOB", () -> PreferencesManager.getDirectCPIListLastUpdatedAt() > 0);
        PeriodicTask cpi = (PeriodicTask) GcmNetworkManager.getInstance(test.app).getTask("DIRECT_CPI_PERIODIC_JOB");
        assertEquals(6 * 60 * 60, cpi.getPeriod());
        assertEquals(30 * 60, cpi.getFlex());

        for (String experiment : new String[] {"browser_ad_retargeting_v1", "browser_categorized_quicklinks",
                "interest_content_v2_ff"}) {
            test.server.setExperiment(experiment, 2, 1, null);
        }
        AppUnderTest.updateExperiments();
        test.server.addContentEntry(Interest.TOP_STORIES.getTag(test.app), "en", "Rain today", "Rain.", "https://news.example/rain");
        runTask("AD_RETARGETING_REFRESH_JOB", () -> SharedPrefs.getLong("ad_retargeting_last_updated", 0) > 0);
        AtomicBoolean saved = new AtomicBoolean();
        runTask("SHORTCUTS_REFRESH_PERIODIC_JOB", () -> {
            ShortcutsDatabase.getInstance(test.app).getAllSavedShortcuts(list -> saved.set(!list.isEmpty()));
            shadowOf(Looper.getMainLooper()).idle();
            return saved.get();
        });
        runTask("INTEREST_CONTENTS_JOB",
                () -> !ContentDatabase.getInstance(test.app).getEntriesBlocking().isEmpty());
        runTask("TRENDING_SEARCH_REFRESH_JOB", () -> TrendingSearchManager.getCachedTrendingSearches().isLoaded());
    }

    @Test
    public void schedulingRules() {
        // Defaults: 6 hours, 1 hour flex, persisted, any connection; heap dumps wait for charging
        // on an unmetered network; an unknown tag runs nothing and fails.
        PeriodicTask popular = new PopularSitesPeriodicJob().getBuilder(test.app).build();
        assertEquals(6 * 60 * 60, popular.getPeriod());
        assertEquals(60 * 60, popular.getFlex());
        assertTrue(popular.isPersisted());
        assertEquals(Task.NETWORK_STATE_CONNECTED, popular.getRequiredNetwork());
        PeriodicTask hprof = new HprofUploadPeriodicJob().getBuilder(test.app).build();
        assertTrue(hprof.getRequiresCharging());
        assertEquals(Task.NETWORK_STATE_UNMETERED, hprof.getRequiredNetwork());
        assertEquals(12 * 60 * 60, new PointSyncPeriodicJob().getBuilder(test.app).build().getPeriod());

        assertNull(PeriodicJobType.forTag("NO_SUCH_JOB"));
        AlraRelBrowserBackgroundService service =
                Robolectric.buildService(AlraRelBrowserBackgroundService.class).create().get();
        assertEquals(GcmNetworkManager.RESULT_FAILURE,
                service.onRunTask(new TaskParams("NO_SUCH_JOB", null)));
    }
}
