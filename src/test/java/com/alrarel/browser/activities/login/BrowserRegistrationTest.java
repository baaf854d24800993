package com.alrarel.browser.activities.login;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.firstrun.AlraRelFirstRunActivity;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.promo_codes.PromoCodeStatus;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/** B2: first run registers a wallet-signed-in user with the browser (v2/register). */
@RunWith(RobolectricTestRunner.class)
public class BrowserRegistrationTest {
    private Application app;
    private ApiServer server;
    private ActivityController<AlraRelFirstRunActivity> controller;

    @Before
    public void setUp() throws Exception {
        ArtEventBus.install();
        StartJobsTest.newProcess();
        app = RuntimeEnvironment.getApplication();
        server = BrowserUserTestSupport.startServerForWallet(app);
        ApiClient.setInstance(null);
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.initForApplicationStart(() -> loaded.set(true));
        idleUntil(loaded::get);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private void openFirstRun() throws InterruptedException {
        controller = Robolectric.buildActivity(AlraRelFirstRunActivity.class).setup();
        idleUntil(() -> RegistrationHelper.isRegistered() || shadowOf(app).peekNextStartedActivity() != null);
    }

    /** B2: the browser account is made; its session, id and referral code are kept; ToS accepted. */
    @Test
    public void walletUserIsRegisteredWithTheBrowser() throws Exception {
        BrowserUserTestSupport.logIntoWallet(app, server, "919800000040");
        openFirstRun();

        assertEquals(RegistrationHelper.Status.REGISTERED, RegistrationHelper.getCurrentStatus());
        assertTrue(AuthHelper.hasSessionToken());
        assertTrue(UserIdHelper.getUserId().startsWith("browser-"));
        assertFalse(ShareManager.getReferralCode().isEmpty());
    }

    /** A promo code kept before sign-up goes with the registration, which reports it active. */
    @Test
    public void storedPromoCodeIsAppliedAtRegistration() throws Exception {
        server.addPromoCode("JOIN50", 50, System.currentTimeMillis() + 86400000L);
        PromoCodesManager.setPromoCodeId("JOIN50");
        BrowserUserTestSupport.logIntoWallet(app, server, "919800000041");
        openFirstRun();

        assertTrue(RegistrationHelper.isRegistered());
        assertEquals(PromoCodeStatus.ACTIVE, PromoCodesManager.getPromoCodeStatus().get());
    }

    /** A registration the server refuses (no such wallet user) sends the user back to login. */
    @Test
    public void refusedRegistrationReturnsToLogin() throws Exception {
        SessionHelper.setSessionToken(app, "wallet-session");
        SessionHelper.setUserId(app, "no-such-wallet-user");
        openFirstRun();

        assertFalse(RegistrationHelper.isRegistered());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
