package com.alrarel.browser.managers;

import static org.junit.Assert.assertEquals;

import android.content.ComponentCallbacks2;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.activities.UpgradeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's screens report the system's memory trims, with heap figures for known levels. */
@RunWith(RobolectricTestRunner.class)
public class MemoryManagerTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    @Test
    public void trimLevelsAreCounted() throws Exception {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        activity.onTrimMemory(7);
        test.awaitCount("browser", "trim_memory", "80");
        test.awaitCount("browser", "trim_memory_unknown", "7");
        assertEquals(0, test.server.counted("browser", "trim_memory", "7"));
    }
}
