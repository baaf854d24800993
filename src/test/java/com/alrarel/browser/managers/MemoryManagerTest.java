package com.alrarel.browser.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.activities.UpgradeActivity;
import com.alrarel.browser.utilities.ApiClient;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** K5: the app's screens report the system's memory trims, with heap figures for known levels. */
@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ArtEventBus.install();
        StartJobsTest.newProcess();
        server = ApiServer.start();
        server.pointAppHere();
        ApiClient.setInstance(null);
    }

    @After
    public void tearDown() {
        ApiClient.setInstance(null);
        server.stop();
    }

    private void awaitCount(String... keys) throws InterruptedException {
        ApiClient.getInstance().flushBatchablesAsync(app);
        BooleanSupplier counted = () -> server.counted(keys) > 0;
        StartJobsTest.idleUntil(counted);
        assertTrue(String.join("/", keys) + " not counted", counted.getAsBoolean());
    }

    @Test
    public void trimLevelsAreCounted() throws Exception {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        activity.onTrimMemory(7);
        awaitCount("browser", "trim_memory", "80");
        awaitCount("browser", "trim_memory_unknown", "7");
        assertEquals(0, server.counted("browser", "trim_memory", "7"));
    }
}
