package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvonix.ewallet.sdk.activity.account.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.login.EWalletPhoneLoginActivity;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberHelper;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/**
 * The SDK's own multi-step screens: the phone login and adding a number, each through
 * number, code, then operator and circle.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletLoginScreenTest {

    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = WalletTestSupport.startServerAndInitialize(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserRegistersThroughPhoneLoginScreen() throws Exception {
        Intent intent = new Intent(app, EWalletPhoneLoginActivity.class).putExtra("phone_number", "9800000020");
        final ActivityController<EWalletPhoneLoginActivity> controller =
                Robolectric.buildActivity(EWalletPhoneLoginActivity.class, intent).setup();
        final EWalletPhoneLoginActivity activity = controller.get();

        activity.findViewById(R.id.next_button).performClick();
        WalletTestSupport.await(() -> activity.viewPager.getCurrentItem() == 1
                && activity.findViewById(R.id.processing_view).getVisibility() != android.view.View.VISIBLE);

        EditText code = activity.findViewById(R.id.login_phone_confirmation_input);
        code.setText(server.issuedCode("919800000020"));
        // The keyboard's enter key submits the code (the next button takes four-digit codes only).
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        WalletTestSupport.await(() -> activity.viewPager.getCurrentItem() == 2);
        assertTrue(WalletSDK.isLoggedIn(app));

        // The operator page loaded ahead of the login, before a session existed: retry it.
        activity.findViewById(R.id.registration_select_operator_retry_load_operators).performClick();
        final KeyValueSpinner<String> operators = activity.findViewById(R.id.registration_select_operator_spinner_operator);
        final KeyValueSpinner<String> circles = activity.findViewById(R.id.registration_select_operator_spinner_circle);
        WalletTestSupport.await(() -> operators.getAdapter() != null && operators.getAdapter().getCount() > 1);
        operators.setSelectionByKey("jio");
        WalletTestSupport.await(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 1);
        circles.setSelectionByKey("mh");
        WalletTestSupport.await(() -> "mh".equals(circles.getKey()));

        activity.findViewById(R.id.next_button).performClick();
        WalletTestSupport.await(activity::isFinishing);
        assertEquals("My Jio", com.ralvonix.ewallet.sdk.database.accounts.AccountsDao.getInstance(app)
                .getPhoneNumber("919800000020").getNickname());
    }

    /** The keyboard's Done action on the number submits it, as the next button does. */
    @Test
    public void doneActionSubmitsTheNumber() throws Exception {
        Intent intent = new Intent(app, EWalletPhoneLoginActivity.class).putExtra("phone_number", "9800000022");
        final EWalletPhoneLoginActivity activity =
                Robolectric.buildActivity(EWalletPhoneLoginActivity.class, intent).setup().get();

        EditText number = activity.findViewById(R.id.login_phone_number_input);
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        WalletTestSupport.await(() -> activity.viewPager.getCurrentItem() == 1);
    }

    @Test
    public void loggedInUserAddsSecondNumber() throws Exception {
        WalletTestSupport.login(app, server, "919800000021");
        final ActivityController<EWalletAddNumberActivity> controller =
                Robolectric.buildActivity(EWalletAddNumberActivity.class).setup();
        final EWalletAddNumberActivity activity = controller.get();

        EditText number = activity.findViewById(R.id.login_phone_number_input);
        number.setText("9800000022");
        activity.findViewById(R.id.next_button).performClick();
        WalletTestSupport.await(() -> activity.viewPager.getCurrentItem() == 1);

        EditText code = activity.findViewById(R.id.login_phone_confirmation_input);
        code.setText(server.issuedCode("919800000022"));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        WalletTestSupport.await(() -> activity.viewPager.getCurrentItem() == 2);

        final KeyValueSpinner<String> operators = activity.findViewById(R.id.registration_select_operator_spinner_operator);
        final KeyValueSpinner<String> circles = activity.findViewById(R.id.registration_select_operator_spinner_circle);
        WalletTestSupport.await(() -> operators.getAdapter() != null && operators.getAdapter().getCount() > 1);
        operators.setSelectionByKey("airtel");
        WalletTestSupport.await(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 1);
        circles.setSelectionByKey("dl");
        WalletTestSupport.await(() -> "dl".equals(circles.getKey()));
        activity.findViewById(R.id.next_button).performClick();

        WalletTestSupport.await(activity::isFinishing);
        assertEquals("919800000022", shadowOf(activity).getResultIntent()
                .getStringExtra(PhoneNumberHelper.getAddNumberActivityResultKey()));
        assertEquals("My Airtel", com.ralvonix.ewallet.sdk.database.accounts.AccountsDao.getInstance(app)
                .getPhoneNumber("919800000022").getNickname());
    }
}
