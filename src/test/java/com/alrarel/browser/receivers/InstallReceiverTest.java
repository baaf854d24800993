package com.alrarel.browser.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.InstallReferrerHelper;

import org.chromium.base.ContextUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** The install referrer broadcast (B6), as the Play Store sends it after an install. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        SharedPrefs.setInstance(null); // the app's preferences, not a previous test's
        server = ApiServer.start();
        server.pointAppHere();
        ApiClient.setInstance(null);
    }

    @After
    public void tearDown() {
        ApiClient.setInstance(null);
        server.stop();
    }

    @Test
    public void referralCodeFromTheReferrerIsStored() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra(InstallReceiver.INSTALL_REFERRER_EXTRA_KEY, "rcode%3DFRIEND42%26utm_source%3Dshare");
        new InstallReceiver().onReceive(app, intent);
        assertEquals("FRIEND42", ShareManager.getReferralCodeFromReferrer().get());
    }

    @Test
    public void clickIdAndUndecodableReferrersGiveNoAttributes() {
        assertFalse(InstallReferrerHelper.parseReferrerString("utm_content=click_id:123&rcode=X").isPresent());
        assertFalse(InstallReferrerHelper.parseReferrerString("rcode=X%").isPresent());
        assertFalse(InstallReferrerHelper.parseReferrerString("").isPresent());
    }
}
