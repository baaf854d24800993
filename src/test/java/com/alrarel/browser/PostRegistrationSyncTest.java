package com.alrarel.browser;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.base.ContextUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** Job A3: the sync that follows sign-up. */
@RunWith(RobolectricTestRunner.class)
public class PostRegistrationSyncTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        ArtEventBus.install();
        StartJobsTest.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000301");
        // The first run accepts the terms once the host's native step has run.
        LibraryLoader.ensureInitialized();
    }

    @After
    public void tearDown() {
        ApiClient.setInstance(null);
        server.stop();
    }

    /**
     * A3: completing registration (the first run's accept step) fetches the user's bonuses, the
     * ad configuration (pacing and keyword suggestions) and the popular sites, then announces it.
     */
    @Test
    public void completingRegistrationSyncsTheUsersData() throws Exception {
        RegistrationHelper.completeRegistration();
        AtomicReference<List<PointBoost>> boosts = new AtomicReference<>();
        idleUntil(() -> {
            PointBoostManager.getVisiblePointBoosts(boosts::set);
            return boosts.get() != null && !boosts.get().isEmpty()
                    && AdConfigurationManager.getPagesBetweenInterstitialAds() > 0
                    && PopularSitesManager.getPopularSites() != null;
        });

        assertTrue(boosts.get().stream().anyMatch(b -> "welcome".equals(b.getType())));
        assertEquals("banner_in", AdConfigurationManager.getMopubBannerPlacementId());
        assertTrue(AdConfigurationManager.getPagesBetweenInterstitialAds() > 0);
        assertNotNull(PopularSitesManager.getPopularSites());
        assertNotNull(EventBus.getDefault().getStickyEvent(PostRegistrationInitializationEvent.class));
    }
}
