package com.alrarel.browser.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** K1: the app's counters, sent through its signed API client in batches. */
@RunWith(RobolectricTestRunner.class)
public class CounterClientTest {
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
        Clock.setClock(null);
        ApiClient.setInstance(null);
        server.stop();
    }

    private void awaitCount(String... keys) throws InterruptedException {
        ApiClient.getInstance().flushBatchablesAsync(app);
        BooleanSupplier counted = () -> server.counted(keys) > 0;
        StartJobsTest.idleUntil(counted);
        assertTrue(String.join("/", keys) + " not counted", counted.getAsBoolean());
    }

    /**
     * K1: a count queued before registration goes out in the next batch under the browser key;
     * counts with a time are padded to five keys, the time last.
     */
    @Test
    public void countsGoOutInTheNextBatch() throws Exception {
        Clock.setClock(new Clock() {
            @Override
            public long getTime() {
                return 1700000000000L;
            }
        });
        CounterClient.count(TrackingStrings.SEARCH, TrackingStrings.FREEFORM_SEARCH);
        CounterClient.countAddTimestamp("open", "settings");
        CounterClient.countExact("exact", "keys");
        awaitCount("browser", "search", "freeform_search");
        awaitCount("browser", "open", "settings", "", "", "1700000000000");
        awaitCount("exact", "keys");
    }

    /** K1 rules: a device the server does not know is counted as a fatal error. */
    @Test
    public void unknownDeviceIsCountedAsFatal() throws Exception {
        // Registered in the app's preferences only: the server never saw this device.
        SessionHelper.setSessionToken(app, "wallet-session");
        SessionHelper.setUserId(app, "wallet-user");
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.REGISTERED);
        PointsManager.syncPointsBlocking();
        assertEquals(0, PointsManager.getPoints());
        awaitCount("browser", "fatal_error", "device_not_found");
    }
}
