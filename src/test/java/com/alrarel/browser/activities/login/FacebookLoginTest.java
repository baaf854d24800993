package com.alrarel.browser.activities.login;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.ralvonix.ewallet.sdk.WalletSDK;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The Facebook button on the number page (show_facebook_login_ff). */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.forWallet();

    @Before
    public void setUp() throws Exception {
        FacebookSdk.sdkInitialize(test.app);
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        AccessToken.setCurrentAccessToken(null);
    }

    private LoginActivity open(int facebookVariant) throws InterruptedException {
        test.server.setExperiment("show_facebook_login_ff", 2, facebookVariant, null);
        AppUnderTest.startExperiments();
        Intent intent = new Intent(test.app, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return test.open(LoginActivity.class, intent).get();
    }

    /** With a Facebook session on the device, touching the button signs in (user/confirm_fb). */
    @Test
    public void facebookSessionSignsIn() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                Collections.singleton("public_profile"), null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
        LoginActivity activity = open(1);
        View button = activity.findViewById(R.id.facebook_login_button);
        assertTrue(button.isShown());

        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(WalletSDK.isLoggedIn(test.app));
        assertEquals(LoginMethod.FACEBOOK, WalletSDK.Logins.getLastLoginMethod(test.app));
        assertEquals(RegistrationHelper.Status.WALLET_REGISTERED, RegistrationHelper.getCurrentStatus());
    }

    /** Without a session the tap starts Facebook's own login. */
    @Test
    public void tapWithoutSessionStartsFacebookLogin() throws Exception {
        LoginActivity activity = open(1);
        activity.findViewById(R.id.facebook_login_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(started.getComponent().getClassName().startsWith("com.facebook."));
    }

    /** With the flag off the button is not offered. */
    @Test
    public void flagOffHidesTheButton() throws Exception {
        LoginActivity activity = open(0);
        assertEquals(View.GONE, activity.findViewById(R.id.facebook_button_ui).getVisibility());
    }
}
