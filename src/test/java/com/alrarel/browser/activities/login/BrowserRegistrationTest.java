package com.alrarel.browser.activities.login;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.firstrun.AlraRelFirstRunActivity;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.promo_codes.PromoCodeStatus;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** First run registers a wallet-signed-in user with the browser (v2/register). */
@RunWith(RobolectricTestRunner.class)
public class BrowserRegistrationTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.forWallet();

    @Before
    public void setUp() throws Exception {
        AppUnderTest.startExperiments();
    }

    private void openFirstRun() throws InterruptedException {
        test.open(AlraRelFirstRunActivity.class, null);
        idleUntil(() -> RegistrationHelper.isRegistered() || shadowOf(test.app).peekNextStartedActivity() != null);
    }

    /** The browser account is made; its session, id and referral code are kept; ToS accepted. */
    @Test
    public void walletUserIsRegisteredWithTheBrowser() throws Exception {
        test.logIntoWallet("919800000040");
        openFirstRun();

        assertEquals(RegistrationHelper.Status.REGISTERED, RegistrationHelper.getCurrentStatus());
        assertTrue(AuthHelper.hasSessionToken());
        assertTrue(UserIdHelper.getUserId().startsWith("browser-"));
        assertFalse(ShareManager.getReferralCode().isEmpty());
    }

    /** A promo code kept before sign-up goes with the registration, which reports it active. */
    @Test
    public void storedPromoCodeIsAppliedAtRegistration() throws Exception {
        test.server.addPromoCode("JOIN50", 50, System.currentTimeMillis() + 86400000L);
        PromoCodesManager.setPromoCodeId("JOIN50");
        test.logIntoWallet("919800000041");
        openFirstRun();

        assertTrue(RegistrationHelper.isRegistered());
        assertEquals(PromoCodeStatus.ACTIVE, PromoCodesManager.getPromoCodeStatus().get());
    }

    /** A registration the server refuses (no such wallet user) sends the user back to login. */
    @Test
    public void refusedRegistrationReturnsToLogin() throws Exception {
        SessionHelper.setSessionToken(test.app, "wallet-session");
        SessionHelper.setUserId(test.app, "no-such-wallet-user");
        openFirstRun();

        assertFalse(RegistrationHelper.isRegistered());
        Intent next = shadowOf(test.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
