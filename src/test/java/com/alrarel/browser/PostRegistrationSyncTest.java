package com.alrarel.browser;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.events.PostRegistrationInitializationEvent;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.models.point_boost.PointBoost;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.base.library_loader.LibraryLoader;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sync that follows sign-up. */
@RunWith(RobolectricTestRunner.class)
public class PostRegistrationSyncTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000301");

    @Before
    public void setUp() throws Exception {
        // The first run accepts the terms once the host's native step has run.
        LibraryLoader.ensureInitialized();
    }

    /**
     * Completing registration (the first run's accept step) fetches the user's bonuses, the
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
