package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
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

/** B7: the registration check of the browser screen (v2/verify_registration). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCheckTest {
    private Application app;
    private ApiServer server;
    private ActivityController<AlraRelBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        ArtEventBus.install();
        StartJobsTest.newProcess();
        app = RuntimeEnvironment.getApplication();
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000110");
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.initForApplicationStart(() -> loaded.set(true));
        idleUntil(loaded::get);
        controller = Robolectric.buildActivity(AlraRelBrowserActivity.class,
                new Intent(app, AlraRelBrowserActivity.class)).setup();
        idleUntil(() -> controller.get().getActivityTab() != null);
        ApiClient.setInstance(null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** B7: a registration the server confirms for this wallet user keeps the session. */
    @Test
    public void validRegistrationIsKept() throws Exception {
        RegistrationHelper.checkRegistrationValid(controller.get());
        idleUntil(() -> false);

        assertTrue(RegistrationHelper.isRegistered());
        assertTrue(AuthHelper.hasSessionToken());
    }

    /** A device registered to another wallet user has the app's data cleared. */
    @Test
    public void registrationOfAnotherWalletUserIsCleared() throws Exception {
        SessionHelper.setUserId(app, "another-wallet-user");
        RegistrationHelper.checkRegistrationValid(controller.get());
        idleUntil(() -> !RegistrationHelper.isRegistered());

        assertFalse(RegistrationHelper.isRegistered());
        assertFalse(AuthHelper.hasSessionToken());
    }
}
