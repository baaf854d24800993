package com.alrarel.browser.tab;

import static com.alrarel.browser.AppUnderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.database.pageload.PageloadsDatabase;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PageloadManager;
import com.alrarel.browser.managers.PointsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A registered user's page loads, reported by the tab observer the host gives every tab, are
 * stored, uploaded together after the 15 s window and rewarded by the server; they also report
 * the day's data use.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLoadTabObserverTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000201");

    @Before
    public void setUp() throws Exception {
        AppUnderTest.startExperiments();
        // The ad configuration as an earlier start stored it: the banner's MoPub view takes its ad unit.
        AdConfigurationManager.fetchConfigurationFromServerBlocking(true);
        test.openBrowser();
    }

    private int storedPageloads() {
        return PageloadsDatabase.getInstance(test.app).getAllPageloadsBlocking(1000).size();
    }

    @Test
    public void pageLoadsAreUploadedTogetherAndRewarded() throws Exception {
        int before = PointsManager.getPoints();
        test.load("https://news.example/a");
        test.load("https://weather.com/b?q=1");
        await(() -> storedPageloads() == 2);
        assertEquals("news.example",
                PageloadsDatabase.getInstance(test.app).getAllPageloadsBlocking(10).get(0).getUrl());

        // Nothing leaves before the window ends; then one upload carries both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> PointsManager.getPoints() == before + 2);
        await(() -> storedPageloads() == 0);
        await(() -> PageloadManager.getDaysTilCredit() == 0);
        assertFalse(PageloadManager.isMaxDailyReached());
        // The server counts the visits by the host sent: the weather site's category is a segment.
        AdConfigurationManager.fetchConfigurationFromServerBlocking(true);
        assertEquals("1", AdConfigurationManager.getBehavioralSegments().get("IAB15"));

        // Each page load after the first also reports the app's data use for the day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        test.awaitCount("data_collection", "data_usage", today, "0");
    }

    /** With browsing events on, the tab events are reported once they fill a batch of 50. */
    @Test
    public void browsingEventsAreReportedInFullBatches() throws Exception {
        test.server.setExperiment("browser_browsing_event_reporting", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        // Each load adds a load asked for, a page load started and a page load finished.
        for (int i = 0; i < 17; i++) {
            test.load("https://news.example/" + i);
        }
        await(() -> test.server.reports("v1/report_generic_events").size() == 1);
        Map<String, Object> report = test.server.reports("v1/report_generic_events").get(0);
        assertEquals("BrowsingEvent", report.get("schema_name"));
        JSONArray events = new JSONArray((String) report.get("report"));
        assertEquals(50, events.length());
        assertEquals("https://news.example/0", events.getJSONObject(0).getString("url"));
    }

    /** The ad network MoPub's answer names for the banner: its view's tap is the ad's click. */
    public static class AnsweredBanner extends CustomEventBanner {
        @Override
        protected void loadBanner(Context context, CustomEventBannerListener listener,
                Map<String, Object> localExtras, Map<String, String> serverExtras) {
            View ad = new View(context);
            ad.setOnClickListener(v -> listener.onBannerClicked());
            listener.onBannerLoaded(ad);
        }

        @Override
        protected void onInvalidate() {
        }
    }

    /**
     * With MoPub answering the bottom banner, its click makes the ad's page earn
     * nothing; the new tab page never earns, the page after them earns as usual.
     */
    @Test
    public void pageAfterABannerAdClickAndTheNewTabPageEarnNothing() throws Exception {
        MockWebServer mopub = new MockWebServer();
        mopub.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/m/ad")) return new MockResponse();
                return new MockResponse().setBody("{\"ad-responses\": [{\"content\": \"\", \"metadata\": {"
                        + "\"x-adtype\": \"custom\", \"x-custom-event-class-name\": \""
                        + AnsweredBanner.class.getName() + "\", \"x-width\": 320, \"x-height\": 50}}]}");
            }
        });
        mopub.start();
        try {
            StartJobsTest.sendMoPubRequestsTo("http://" + mopub.getHostName() + ":" + mopub.getPort());
            AlraRelBrowserActivity activity = test.browser.get();
            // The start's waterfall asked before MoPub was started; the next one begins with MoPub.
            activity.restartBannerAdLoading();
            ViewGroup banner = activity.findViewById(R.id.bottom_banner_ad);
            await(() -> banner.getChildAt(0) instanceof MoPubView);
            int before = PointsManager.getPoints();
            ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
            test.load("https://news.example/after-ad");
            test.load("chrome-native://newtab/");
            test.load("https://news.example/next");
            await(() -> storedPageloads() == 1);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            await(() -> storedPageloads() == 0);
            assertEquals(before + 1, PointsManager.getPoints());
        } finally {
            mopub.shutdown();
        }
    }
}
