package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The invite screen of a registered user, opened from the referral intent the app builds. */
@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000070");

    @Before
    public void setUp() throws Exception {
        ShareManager.saveReferralCode("ABC123");
        test.server.setExperiment("browser_enable_manual_referrals_ff", 2, 1, null);
    }

    private Activity open() throws Exception {
        AppUnderTest.startExperiments();
        Intent intent = ReferralManager.getReferralActivityIntent(test.app);
        return test.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Invite shares a link from the server (v1/get_referral_links); the code is copied. */
    @Test
    public void inviteSharesALinkAndCopiesTheCode() throws Exception {
        Activity activity = open();
        assertTrue(activity instanceof ReferralActivity);

        activity.findViewById(R.id.activity_referral_redesign_refer_button).performClick();
        idleUntil(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(test.app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = (share != null ? share : chooser).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(test.server.baseUrl() + "r/"));

        activity.findViewById(R.id.copy_code_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) test.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Without WhatsApp on the device only the share button is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_referral_redesign_whatsapp_button).getVisibility());
    }

    /** The trigger experiment opens the screen that explains when the reward comes. */
    @Test
    public void triggerExperimentOpensTriggerScreen() throws Exception {
        test.server.setExperiment("browser_referral_trigger_2018q3", 2, 1, null);
        Activity activity = open();

        assertTrue(activity instanceof ReferralWithTriggerActivity);
        assertNotNull(activity.findViewById(R.id.user_code_text));
    }
}
