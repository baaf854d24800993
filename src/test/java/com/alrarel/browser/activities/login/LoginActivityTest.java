package com.alrarel.browser.activities.login;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.facebook.FacebookSdk;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The phone login wizard, opened as first run opens it (a new task). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.forWallet();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The Facebook SDK starts from its provider on a device (the number page holds its button).
        FacebookSdk.sdkInitialize(test.app);
    }

    private LoginActivity open() {
        Intent intent = new Intent(test.app, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity = test.open(LoginActivity.class, intent).get();
        return activity;
    }

    private boolean idleOn(int page) {
        return activity.viewPager.getCurrentItem() == page
                && activity.findViewById(R.id.processing_view).getVisibility() != View.VISIBLE;
    }

    /** Types the number and taps next: reCAPTCHA, then user/login; the code page opens. */
    private void submitNumber(String digits) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_phone_number_input)).setText(digits);
        activity.findViewById(R.id.next_button).performClick();
        idleUntil(() -> idleOn(1));
    }

    private void submitCode(String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_phone_confirmation_input)).setText(code);
        activity.findViewById(R.id.next_button).performClick();
    }

    /** Number, SMS code, then operator and circle: the wallet account is made and the screen closes. */
    @Test
    public void newUserSignsInWithNumberCodeAndOperator() throws Exception {
        open();
        submitNumber("9800000030");
        assertEquals(1, activity.viewPager.getCurrentItem());

        submitCode(test.server.issuedCode("919800000030"));
        idleUntil(() -> idleOn(2));
        assertTrue(WalletSDK.isLoggedIn(test.app));

        KeyValueSpinner<String> operators = activity.findViewById(R.id.registration_select_operator_spinner_operator);
        KeyValueSpinner<String> circles = activity.findViewById(R.id.registration_select_operator_spinner_circle);
        idleUntil(() -> operators.getAdapter() != null && operators.getAdapter().getCount() > 1);
        operators.setSelectionByKey("jio");
        idleUntil(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 1);
        circles.setSelectionByKey("mh");
        idleUntil(() -> "mh".equals(circles.getKey()));
        activity.findViewById(R.id.next_button).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(RegistrationHelper.Status.WALLET_REGISTERED, RegistrationHelper.getCurrentStatus());
        assertEquals("919800000030", SharedPrefs.getString("last_login_number"));
        assertEquals("919800000030", WalletSDK.getLastLoginPhoneNumber(test.app));
    }

    /** The code page takes four digits only; a code the server did not issue keeps the user there. */
    @Test
    public void codePageTakesFourDigitsAndRefusesWrongCode() throws Exception {
        open();
        submitNumber("9800000031");
        String issued = test.server.issuedCode("919800000031");

        ((EditText) activity.findViewById(R.id.login_phone_confirmation_input)).setText("123");
        assertFalse(activity.isNextEnabled());

        String wrong = issued.equals("0000") ? "1111" : "0000";
        submitCode(wrong);
        idleUntil(() -> idleOn(1) && ShadowToast.getLatestToast() != null);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.invalid_confirmation_code), ShadowToast.getTextOfLatestToast());
        assertFalse(WalletSDK.isLoggedIn(test.app));
    }

    /** Back from a later page returns to the number; back on the number page cancels sign-up. */
    @Test
    public void backReturnsToNumberThenCancels() throws Exception {
        open();
        submitNumber("9800000032");

        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(RegistrationHelper.Status.CANCELLED, RegistrationHelper.getCurrentStatus());
        assertTrue(activity.isFinishing());
    }
}
