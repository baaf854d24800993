package com.alrarel.browser.tab;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.database.pageload.PageloadsDatabase;
import com.alrarel.browser.managers.PageloadManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.models.pageload.Pageload;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.UrlConstants;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;

/**
 * E8: pages loaded in a tab earn points. The host gives each tab the app's page-load observer;
 * finished loads are recorded and reported together after the sync window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PageLoadTabObserverTest {
    private ApiServer server;
    private PageloadsDatabase pageloads;
    private ActivityController<AlraRelBrowserActivity> controller;
    private Tab tab;

    @Before
    public void setUp() throws Exception {
        ArtEventBus.install();
        StartJobsTest.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000901");
        // as in a new process: no database of an earlier test's app, no sync pending
        Field database = PageloadsDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Field pending = PageloadManager.class.getDeclaredField("syncPending");
        pending.setAccessible(true);
        ((AtomicBoolean) pending.get(null)).set(false);
        pageloads = PageloadsDatabase.getInstance(app);
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        tab = controller.get().getActivityTab();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ApiClient.setInstance(null);
        server.stop();
    }

    private void load(String url) {
        tab.loadUrl(new LoadUrlParams(url, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the load finishes
    }

    @Test
    public void loadedPagesAreReportedForPoints() throws Exception {
        int before = PointsManager.getPoints();
        load("https://news.example/today");
        load("https://shop.example/deals");
        idleUntil(() -> pageloads.getAllPageloadsBlocking(256).size() == 2);
        // both loads fall in one sync window, reported after it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        idleUntil(() -> PointsManager.getPoints() == before + 2);

        assertEquals(before + 2, PointsManager.getPoints());
        assertEquals(0, pageloads.getAllPageloadsBlocking(256).size());
    }

    /** A page opened by an ad click and the app's own pages earn nothing; a page is kept as its host. */
    @Test
    public void adClicksAndAppPagesAreNotRecorded() throws Exception {
        AdController.getInstance().setAdClicked();
        load("https://ads.example/landing");
        load("https://news.example/story?id=7");
        load(UrlConstants.NTP_URL);
        idleUntil(() -> pageloads.getAllPageloadsBlocking(256).size() > 0);
        idleUntil(() -> false);

        List<Pageload> recorded = pageloads.getAllPageloadsBlocking(256);
        assertEquals(1, recorded.size());
        assertEquals("news.example", recorded.get(0).getUrl());
    }
}
