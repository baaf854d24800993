package com.alrarel.browser.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.utilities.InstallReferrerHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The install referrer broadcast, as the Play Store sends it after an install. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    @Test
    public void referralCodeFromTheReferrerIsStored() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra(InstallReceiver.INSTALL_REFERRER_EXTRA_KEY, "rcode%3DFRIEND42%26utm_source%3Dshare");
        new InstallReceiver().onReceive(test.app, intent);
        assertEquals("FRIEND42", ShareManager.getReferralCodeFromReferrer().get());
    }

    @Test
    public void clickIdAndUndecodableReferrersGiveNoAttributes() {
        assertFalse(InstallReferrerHelper.parseReferrerString("utm_content=click_id:123&rcode=X").isPresent());
        assertFalse(InstallReferrerHelper.parseReferrerString("rcode=X%").isPresent());
        assertFalse(InstallReferrerHelper.parseReferrerString("").isPresent());
    }
}
