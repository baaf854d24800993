package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The registration check of the browser screen (v2/verify_registration). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCheckTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000110");

    @Before
    public void setUp() throws Exception {
        AppUnderTest.startExperiments();
        test.openBrowser();
        ApiClient.setInstance(null);
    }

    /** A registration the server confirms for this wallet user keeps the session. */
    @Test
    public void validRegistrationIsKept() throws Exception {
        RegistrationHelper.checkRegistrationValid(test.browser.get());
        idleUntil(() -> false);

        assertTrue(RegistrationHelper.isRegistered());
        assertTrue(AuthHelper.hasSessionToken());
    }

    /** A device registered to another wallet user has the app's data cleared. */
    @Test
    public void registrationOfAnotherWalletUserIsCleared() throws Exception {
        SessionHelper.setUserId(test.app, "another-wallet-user");
        RegistrationHelper.checkRegistrationValid(test.browser.get());
        idleUntil(() -> !RegistrationHelper.isRegistered());

        assertFalse(RegistrationHelper.isRegistered());
        assertFalse(AuthHelper.hasSessionToken());
    }
}
