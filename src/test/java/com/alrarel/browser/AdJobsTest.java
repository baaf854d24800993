package com.alrarel.browser;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.events.AdblockDisabledByWhitelistEvent;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.AdBlockManager;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.UserProfileManager;
import com.alrarel.browser.models.user_profile.Gender;
import com.alrarel.browser.models.user_profile.UserProfile;
import com.alrarel.browser.utilities.DeviceIdHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.chrome.browser.adblock.AdblockController;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.content_public.browser.LoadUrlParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ad blocking lifted on whitelisted hosts, and the ad config with its targeting macros. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.withoutServer();
    private final List<String> overriddenHosts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field adBlockStarted = AdBlockManager.class.getDeclaredField("isInitialized");
        adBlockStarted.setAccessible(true);
        ((AtomicBoolean) adBlockStarted.get(null)).set(false);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAdblockOverridden(AdblockDisabledByWhitelistEvent event) {
        overriddenHosts.add(event.domain);
    }

    /**
     * The browser's start loads the stored daily whitelist; a page of a whitelisted host loads with
     * ad blocking lifted (told once for a run of such pages), and leaving the host restores it.
     */
    @Test
    public void whitelistedHostLiftsAdBlockingWhileItsPagesShow() throws Exception {
        test.startServer();
        test.server.whitelistDomain("news.example");
        SessionHelper.setSessionToken(test.app, "wallet-session");
        SessionHelper.setUserId(test.app, "wallet-user");
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.REGISTERED);
        AppUnderTest.startExperiments();
        EventBus.getDefault().register(this);
        // the daily job's download, stored; the browser's start reads it back
        AdBlockManager.updateWhitelistBlocking();

        test.browser = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        idleUntil(() -> AdBlockManager.shouldWhitelistUrl("https://news.example/"));
        Tab tab = test.browser.get().getActivityTab();
        assertTrue(AdblockController.isAdblockEnabled());

        tab.loadUrl(new LoadUrlParams("https://news.example/today", 0));
        assertFalse(AdblockController.isAdblockEnabled());
        tab.loadUrl(new LoadUrlParams("https://news.example/sports", 0));
        tab.loadUrl(new LoadUrlParams("https://shop.example/", 0));
        idleUntil(() -> false);

        assertTrue(AdblockController.isAdblockEnabled());
        assertEquals(Collections.singletonList("news.example"), overriddenHosts);
    }

    /**
     * Once the user is registered the ad configuration is fetched; the segments it carries
     * target MoPub's native ads as keywords and fill the ad links' macros.
     */
    @Test
    public void adConfigSegmentsTargetAdsAndFillMacros() throws Exception {
        test.register("919800000301");
        AtomicBoolean saved = new AtomicBoolean();
        long thirtyYears = 30L * 365 * 24 * 3600 * 1000;
        UserProfileManager.updateProfileData(new UserProfile.Builder().setGender(Gender.FEMALE)
                .setDateOfBirth(System.currentTimeMillis() - thirtyYears).build(),
                () -> saved.set(true), null);
        idleUntil(saved::get);

        LibraryLoader.ensureInitialized();
        AlraRelBrowserInitializer.initializePostRegistration();
        idleUntil(() -> !AdConfigurationManager.getMopubNativePlacementId().isEmpty());

        assertEquals("female", AdConfigurationManager.getDeclaredSegments().get("gender"));
        String keywords = MoPubNetwork.generateMopubKeywordsBlocking();
        assertTrue(keywords, keywords.contains("device_id:" + DeviceIdHelper.getDeviceId() + ","));
        assertTrue(keywords, keywords.contains(",gender:female"));
        assertEquals("https://ads.example/c?g=female",
                MacroHelper.populateStaticMacros("https://ads.example/c?g={jn-gender}"));
        assertEquals("https://ads.example/c?a=25-34",
                MacroHelper.populateStaticMacros("https://ads.example/c?a={jn-age}"));
    }
}
