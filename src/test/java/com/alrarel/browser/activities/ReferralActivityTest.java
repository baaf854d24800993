package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrarel.browser.ArtEventBus;
import com.alrarel.browser.R;
import com.alrarel.browser.StartJobsTest;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;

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

/** E11: the invite screen of a registered user, opened from the referral intent the app builds. */
@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {
    private Application app;
    private ApiServer server;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        ArtEventBus.install();
        StartJobsTest.newProcess();
        app = RuntimeEnvironment.getApplication();
        server = BrowserUserTestSupport.startServerAndRegister(app, "919800000070");
        ShareManager.saveReferralCode("ABC123");
        server.setExperiment("browser_enable_manual_referrals_ff", 2, 1, null);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private Activity open() throws Exception {
        AtomicBoolean loaded = new AtomicBoolean();
        ExperimentManager.initForApplicationStart(() -> loaded.set(true));
        idleUntil(loaded::get);
        Intent intent = ReferralManager.getReferralActivityIntent(app);
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return controller.get();
    }

    /** E11: invite shares a link from the server (v1/get_referral_links); the code is copied. */
    @Test
    public void inviteSharesALinkAndCopiesTheCode() throws Exception {
        Activity activity = open();
        assertTrue(activity instanceof ReferralActivity);

        activity.findViewById(R.id.activity_referral_redesign_refer_button).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = (share != null ? share : chooser).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(server.baseUrl() + "r/"));

        activity.findViewById(R.id.copy_code_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Without WhatsApp on the device only the share button is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_referral_redesign_whatsapp_button).getVisibility());
    }

    /** The trigger experiment opens the screen that explains when the reward comes. */
    @Test
    public void triggerExperimentOpensTriggerScreen() throws Exception {
        server.setExperiment("browser_referral_trigger_2018q3", 2, 1, null);
        Activity activity = open();

        assertTrue(activity instanceof ReferralWithTriggerActivity);
        assertNotNull(activity.findViewById(R.id.user_code_text));
    }
}
