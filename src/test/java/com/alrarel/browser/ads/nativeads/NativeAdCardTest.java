package com.alrarel.browser.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AlraRelBrowserApplication;
import com.alrarel.browser.R;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.contentfeed.ContentFeedAdapter;
import com.alrarel.browser.contentfeed.ContentFeedNativeAdListener;
import com.alrarel.browser.contentfeed.model.AdCardModel;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModelFactory;
import com.alrarel.browser.contentfeed.model.NativeAdCardModel;
import com.alrarel.browser.contentfeed.view.NativeAdCardViewHolder;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.ntp.AlraRelNewTabPage;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.mopub.common.MoPub;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.network.MoPubRequestQueue;
import com.mopub.network.Networking;
import com.mopub.volley.Cache;
import com.mopub.volley.Network;
import com.mopub.volley.toolbox.NoCache;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.tab.Tab;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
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
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A native ad card of the blended feed asks MoPub for its ad as soon as it is parsed. A loaded
 * ad shows in the card through the app's renderer, and a tap opens the ad's link, macros filled
 * and the app's scheme made http, in the tab. Without a network the request fails and the card
 * leaves the feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", application = AlraRelBrowserApplication.class)
public class NativeAdCardTest {
    private Application app;
    private ApiServer server;
    private ActivityController<AlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        SharedPrefs.setInstance(null);
        server = ApiServer.start();
        server.pointAppHere();
        // granted at install on a device, as normal permissions are
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // MoPub's ad server can't be had: its requests wait in a queue that never sends them
        Constructor<MoPubRequestQueue> queue =
                MoPubRequestQueue.class.getDeclaredConstructor(Cache.class, Network.class);
        queue.setAccessible(true);
        Networking.setRequestQueueForTesting(queue.newInstance(new NoCache(), (Network) request -> {
            throw new AssertionError("no request leaves for MoPub's servers");
        }));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Networking.clearForTesting();
        server.stop();
    }

    private static NativeAdCardModel feedAdCard() throws Exception {
        return (NativeAdCardModel) ContentFeedCardModelFactory.getInstance().createModelFromJSON(
                new JSONObject().put("content_type", AdCardModel.TYPE)
                        .put(AdCardModel.AD_PROVIDER, NativeAdCardModel.LARGE_NATIVE_AD)
                        .put("placement_id", "feed-unit"));
    }

    /** The browser of a registered user in India, whose new tab page shows the blended feed. */
    private void openBrowser() {
        app.getSharedPreferences("com.ralvonix.ewallet.sdk", 0).edit()
                .putString("com.ralvonix.ewallet.sdk.SESSION_TOKEN", "wallet-session")
                .putString("com.ralvonix.ewallet.sdk.USER_ID", "wallet-user").commit();
        SharedPrefs.putString("reg_status", "REGISTERED");
        SharedPrefs.putString("session_token", "browser-session");
        SharedPrefs.putString("browser_user_id", "browser-user");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run_flow", true).commit();
        LocaleHelper.setCountry(LocaleHelper.INDIA_COUNTRY_CODE);
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
    }

    /**
     * The browser's start starts MoPub; a feed card's ad request, answered at MoPub's HTTP layer by
     * a server on this machine, fills the card with the ad.
     */
    @Test
    public void browserStartsMoPubAndAnAnsweredRequestFillsTheCard() throws Exception {
        MockWebServer mopub = new MockWebServer();
        mopub.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // the ad request and its icon (MoPub shows an ad once its images are in); the
                // consent sync and the trackers get an empty answer
                if (request.getPath().equals("/icon.png")) {
                    return new MockResponse().setBody(new Buffer().write(Base64.getDecoder().decode(
                            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")));
                }
                if (!request.getPath().startsWith("/m/ad")) return new MockResponse();
                try {
                    JSONObject ad = new JSONObject().put("title", "Fresh deals").put("ctatext", "Shop")
                            .put("iconimage", mopub.url("/icon.png").toString())
                            .put("clk", "https://shop.example/deals").put("clktracker", mopub.url("/click").toString())
                            .put("imptracker", new JSONArray().put(mopub.url("/imp").toString()));
                    return new MockResponse().setBody(new JSONObject().put("ad-responses", new JSONArray().put(
                            new JSONObject().put("metadata", new JSONObject().put("x-adtype", "json"))
                                    .put("content", ad.toString()))).toString());
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
        mopub.start();
        try {
            StartJobsTest.newProcess();
            StartJobsTest.sendMoPubRequestsTo("http://" + mopub.getHostName() + ":" + mopub.getPort());
            openBrowser();
            StartJobsTest.idleUntil(MoPub::isSdkInitialized);
            assertTrue(MoPub.isSdkInitialized());

            NativeAdCardModel card = feedAdCard();
            // the icon's answer reaches MoPub's image loader, which hands out its images 100 ms on
            for (long end = System.currentTimeMillis() + 5000; !card.isAdAvailable() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(card.isAdAvailable() && card.shouldShowCard());
            assertEquals("Fresh deals", ((StaticNativeAd) card.getNativeAd().getBaseNativeAd()).getTitle());
        } finally {
            mopub.shutdown();
        }
    }

    @Test
    public void loadedAdShowsInItsCardAndATapOpensItsLink() throws Exception {
        openBrowser();
        Tab tab = controller.get().getActivityTab();
        AlraRelNewTabPage page = (AlraRelNewTabPage) tab.getNativePage();
        ContentFeedAdapter feed = (ContentFeedAdapter) page.getAlraRelNewTabPageView().getRecyclerView().getAdapter();

        NativeAdCardModel card = feedAdCard();
        assertTrue(card.isAdLoading());
        NativeAdCardViewHolder holder = (NativeAdCardViewHolder) feed.onCreateViewHolder(
                page.getAlraRelNewTabPageView().getRecyclerView(), card.getItemViewType());
        holder.bindAndPopulateViews(card);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.native_ad_progress_bar).getVisibility());

        // MoPub answers the request with a static ad, through the listeners NativeAdHandler gives it
        ContentFeedNativeAdListener listener = new ContentFeedNativeAdListener(card);
        StaticNativeAd ad = new StaticNativeAd() {
            @Override
            public void handleClick(View view) {
                notifyAdClicked();
            }
        };
        ad.setTitle("Fresh deals");
        ad.setCallToAction("Shop");
        ad.setClickDestinationUrl("alrarel://shop.example/deals?u={jn-uid}");
        NativeAd nativeAd = new NativeAd(app, Collections.<String>emptyList(), null, "feed-unit", ad,
                new AlraRelStaticNativeAdRenderer(NativeAdCardViewHolder.getViewBinder(NativeAdCardModel.LARGE_NATIVE_AD), listener));
        new NativeAdListeners.MopubNativeAdResponseListener("blended_content", card.getNativeAdType(),
                listener, card.getAdEventPlacement()).onNativeLoad(nativeAd);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(card.shouldShowCard());
        TextView title = holder.itemView.findViewById(R.id.native_title);
        assertEquals("Fresh deals", title.getText().toString());
        holder.itemView.findViewById(R.id.native_cta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MacroHelper.populateStaticMacros("http://shop.example/deals?u={jn-uid}"), tab.getUrl());
        assertFalse(tab.getUrl().contains("{jn-"));
    }

    @Test
    public void withoutNetworkTheAdFailsAndTheCardLeavesTheFeed() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NativeAdCardModel card = feedAdCard();
        for (long end = System.currentTimeMillis() + 5000; card.shouldShowCard() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertFalse(card.shouldShowCard());
    }
}
