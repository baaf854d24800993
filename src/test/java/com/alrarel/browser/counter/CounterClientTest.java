package com.alrarel.browser.counter;

import static org.junit.Assert.assertEquals;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.PointsManager;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's counters, sent through its signed API client in batches. */
@RunWith(RobolectricTestRunner.class)
public class CounterClientTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    @After
    public void tearDown() {
        Clock.setClock(null);
    }

    /**
     * A count queued before registration goes out in the next batch under the browser key;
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
        test.awaitCount("browser", "search", "freeform_search");
        test.awaitCount("browser", "open", "settings", "", "", "1700000000000");
        test.awaitCount("exact", "keys");
    }

    /** A device the server does not know is counted as a fatal error. */
    @Test
    public void unknownDeviceIsCountedAsFatal() throws Exception {
        // Registered in the app's preferences only: the server never saw this device.
        SessionHelper.setSessionToken(test.app, "wallet-session");
        SessionHelper.setUserId(test.app, "wallet-user");
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.REGISTERED);
        PointsManager.syncPointsBlocking();
        assertEquals(0, PointsManager.getPoints());
        test.awaitCount("browser", "fatal_error", "device_not_found");
    }
}
