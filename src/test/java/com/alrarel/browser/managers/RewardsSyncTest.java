package com.alrarel.browser.managers;

import static com.alrarel.browser.AppUnderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.database.point_boost.PointBoostDatabase;
import com.alrarel.browser.events.DisbursementEvent;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.events.ReferralValueChangeEvent;
import com.alrarel.browser.models.boostedrewards.RewardStyle;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A registered user's rewards state kept in step with the server, as the post-registration sync
 * and the screens start it: the points balance, the bonus-points engine and the
 * referral rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsSyncTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000301");
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        Clock.setClock(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    private <T> T lastEvent(Class<T> type) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (type.isInstance(events.get(i))) return type.cast(events.get(i));
            }
        }
        return null;
    }

    /** A balance older than two hours is fetched again; the update is posted with the payout terms. */
    @Test
    public void staleBalanceIsFetchedAndPosted() throws Exception {
        // Three hours after the last update (the one registration stored).
        long lastUpdate = PointsManager.getPointsUpdateTimestamp();
        Clock.setClock(new Clock() {
            @Override
            public long getTime() {
                return lastUpdate + 3 * 60 * 60 * 1000L;
            }
        });
        events.clear();
        PointsManager.syncPointsPeriodically();
        await(() -> lastEvent(PointsUpdatedEvent.class) != null);

        PointsUpdatedEvent update = lastEvent(PointsUpdatedEvent.class);
        assertEquals(PointsManager.getPoints(), update.getPoints());
        assertTrue(update.getPointsPerDisbursement() > 0);
        assertTrue(update.getDisbursementAmount().isPresent());
        assertTrue(PointsManager.disbursementsPossible());
        assertTrue(PointsManager.dataLoaded());
    }

    /** An older update never replaces a newer one; an equal timestamp still does. */
    @Test
    public void olderPointsUpdatesAreDropped() {
        long t = PointsManager.getPointsUpdateTimestamp() + 1000;
        PointsManager.setPoints(100, t);
        events.clear();
        PointsManager.setPoints(50, t - 1);
        assertEquals(100, PointsManager.getPoints());
        assertNull(lastEvent(PointsUpdatedEvent.class));
        PointsManager.setPoints(60, t);
        assertEquals(60, PointsManager.getPoints());
    }

    /**
     * The sync stores the server's boosts and their texts; activating the completed welcome
     * boost pays its points once and marks it redeemed.
     */
    @Test
    public void welcomeBoostIsSyncedAndRedeemedOnce() throws Exception {
        PointBoostManager.syncPointBoosts();
        await(() -> lastEvent(PointsBoostsAvailableUpdatedEvent.class) != null);
        PointBoost welcome = PointBoostDatabase.getInstance().getBoostForType(PointBoost.WELCOME);
        assertNotNull(welcome);
        assertTrue(welcome.isRedeemable());
        assertEquals("Welcome bonus", welcome.getLabelTranslation("en"));

        int before = PointsManager.getPoints();
        PointBoostManager.activateBoost(welcome, null);
        await(() -> PointsManager.getPoints() == before + welcome.getPointValue());
        await(() -> PointBoostDatabase.getInstance().getRedeemedBoostsBlocking().stream()
                .anyMatch(b -> welcome.getUuid().equals(b.getUuid())));

        // The server has none of it left: the local copy goes, so it is not offered again.
        events.clear();
        PointBoostManager.activateBoost(welcome, null);
        await(() -> lastEvent(PointsBoostsAvailableUpdatedEvent.class) != null);
        assertEquals(before + welcome.getPointValue(), PointsManager.getPoints());
        assertFalse(PointBoostDatabase.getInstance().getBoostsBlocking().stream()
                .anyMatch(b -> welcome.getUuid().equals(b.getUuid())));
    }

    /** A payout the server refuses, the user having too few points, leaves pending points as they were. */
    @Test
    public void refusedDisbursementKeepsPendingPoints() throws Exception {
        PointBoostManager.syncPointBoostsBlocking();
        PointBoost welcome = PointBoostDatabase.getInstance().getBoostForType(PointBoost.WELCOME);
        int before = PointsManager.getPoints();
        PointBoostManager.activateBoost(welcome, null);
        await(() -> PointsManager.getPoints() == before + welcome.getPointValue());
        assertTrue(PointsManager.getPoints() < PointsManager.getPointsPerMinimumDisbursement());

        int pending = PointsManager.getPendingPoints();
        PointsManager.requestDisbursementBlocking();
        assertEquals(DisbursementEvent.Status.FAILED, lastEvent(DisbursementEvent.class).getStatus());
        assertEquals(pending, PointsManager.getPendingPoints());
    }

    /** A sync within two hours of the last one is skipped unless forced. */
    @Test
    public void boostSyncCooldown() throws Exception {
        PointBoostManager.syncPointBoostsBlocking();
        assertFalse(PointBoostManager.syncPointBoostsPeriodically());
        assertTrue(PointBoostManager.syncPointBoostsPeriodically(true));
    }

    /** The rewards sync stores the server's referral rules and tells the screens; the invite screen reads them as on. */
    @Test
    public void rewardsSyncStoresReferralRules() throws Exception {
        RewardsManager.syncRewardsState();
        await(() -> lastEvent(ReferralValueChangeEvent.class) != null);
        assertEquals(200, ReferralManager.getReferralValue());
        assertEquals(RewardStyle.RAW_POINTS, ReferralManager.getReferralStyle());
        assertEquals(20, ReferralManager.getReferreePointsNeeded());
        assertEquals(3, ReferralManager.getReferreeDaysNeeded());
        assertEquals(0, ReferralManager.getReferralRegisteredCount());
    }

    /** The rewards state rides along with a page-load upload at most once an hour. */
    @Test
    public void rewardsStateIsReportedAtMostHourly() {
        Map<String, Boolean> state = RewardsManager.getRewardsStateRatelimited();
        assertEquals(Boolean.FALSE, state.get("default_browser"));
        assertNull(RewardsManager.getRewardsStateRatelimited());
    }
}
