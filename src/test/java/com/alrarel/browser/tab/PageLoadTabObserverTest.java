package com.alrarel.browser.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.database.pageload.PageloadsDatabase;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PageloadManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * E8: a registered user's page loads, reported by the tab observer the host gives every tab, are
 * stored, uploaded together after the 15 s window and rewarded by the server; K5: they also report
 * the day's data use.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLoadTabObserverTest {
    private Application app;
    private ApiServer server;
    private ActivityController<AlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ArtEventBus.install();
        StartJobsTest.newProcess();
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000201");
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.initForApplicationStart(() -> loaded.set(true));
        await(loaded::get);
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        await(() -> controller.get().getActivityTab() != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ApiClient.setInstance(null);
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        StartJobsTest.idleUntil(condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void load(String url) {
        Tab tab = controller.get().getActivityTab();
        tab.loadUrl(new LoadUrlParams(url, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int storedPageloads() {
        return PageloadsDatabase.getInstance(app).getAllPageloadsBlocking(1000).size();
    }

    @Test
    public void pageLoadsAreUploadedTogetherAndRewarded() throws Exception {
        int before = PointsManager.getPoints();
        load("https://news.example/a");
        load("https://shop.example/b?q=1");
        await(() -> storedPageloads() == 2);
        assertEquals("news.example",
                PageloadsDatabase.getInstance(app).getAllPageloadsBlocking(10).get(0).getUrl());

        // Nothing leaves before the window ends; then one upload carries both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> PointsManager.getPoints() == before + 2);
        await(() -> storedPageloads() == 0);
        await(() -> PageloadManager.getDaysTilCredit() == 0);
        assertFalse(PageloadManager.isMaxDailyReached());

        // Each page load after the first also reports the app's data use for the day (K5).
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ApiClient.getInstance().flushBatchablesAsync(app);
        await(() -> server.counted("data_collection", "data_usage", today, "0") > 0);
    }

    /** E8: with browsing events on, the tab events are reported once they fill a batch of 50. */
    @Test
    public void browsingEventsAreReportedInFullBatches() throws Exception {
        server.setExperiment("browser_browsing_event_reporting", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        // Each load adds a load asked for, a page load started and a page load finished.
        for (int i = 0; i < 17; i++) {
            load("https://news.example/" + i);
        }
        await(() -> server.reports("v1/report_generic_events").size() == 1);
        Map<String, Object> report = server.reports("v1/report_generic_events").get(0);
        assertEquals("BrowsingEvent", report.get("schema_name"));
        JSONArray events = new JSONArray((String) report.get("report"));
        assertEquals(50, events.length());
        assertEquals("https://news.example/0", events.getJSONObject(0).getString("url"));
    }

    @Test
    public void pageAfterAnAdClickAndTheNewTabPageEarnNothing() throws Exception {
        int before = PointsManager.getPoints();
        AdController.getInstance().skipRewardingPageLoad();
        load("https://news.example/after-ad");
        load("chrome-native://newtab/");
        load("https://news.example/next");
        await(() -> storedPageloads() == 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> storedPageloads() == 0);
        assertEquals(before + 1, PointsManager.getPoints());
    }
}
