package com.alrarel.browser.activities.login;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.TrackingStrings;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Adding a SIM from the Recharge tab's "add number" entry. */
@RunWith(RobolectricTestRunner.class)
public class AddSimActivityTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000060");
    private AddSimActivity activity;

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent(test.app, AddSimActivity.class)
                .putExtra("sim_flow_source", TrackingStrings.FROM_RECHARGE_TAB.value());
        activity = test.open(AddSimActivity.class, intent).get();
    }

    private boolean idleOn(int page) {
        return activity.viewPager.getCurrentItem() == page
                && activity.findViewById(R.id.processing_view).getVisibility() != View.VISIBLE;
    }

    private void submitNumber(String digits) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_phone_number_input)).setText(digits);
        // The time a user takes to type: the page's delayed keyboard request runs meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.next_button).performClick();
    }

    private void submitCode(String number) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_phone_confirmation_input)).setText(test.server.issuedCode(number));
        activity.findViewById(R.id.next_button).performClick();
        idleUntil(() -> idleOn(2));
    }

    /** Number, code (user/add_number, user/confirm_add_number), then operator: the SIM is kept with a nickname. */
    @Test
    public void secondSimIsAddedWithItsOperator() throws Exception {
        submitNumber("9800000061");
        idleUntil(() -> idleOn(1));
        submitCode("919800000061");

        KeyValueSpinner<String> operators = activity.findViewById(R.id.registration_select_operator_spinner_operator);
        KeyValueSpinner<String> circles = activity.findViewById(R.id.registration_select_operator_spinner_circle);
        idleUntil(() -> operators.getAdapter() != null && operators.getAdapter().getCount() > 1);
        operators.setSelectionByKey("airtel");
        idleUntil(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 1);
        circles.setSelectionByKey("dl");
        idleUntil(() -> "dl".equals(circles.getKey()));
        activity.findViewById(R.id.next_button).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("My Airtel", AccountsDao.getInstance(test.app).getPhoneNumber("919800000061").getNickname());
    }

    /** A number another user holds is refused on the number page; nothing is stored. */
    @Test
    public void numberOfAnotherUserIsRefused() throws Exception {
        submitNumber("9800000060");
        idleUntil(() -> idleOn(0) && ShadowToast.getLatestToast() != null);

        submitNumber("9800000062");
        idleUntil(() -> idleOn(1));
        ((EditText) activity.findViewById(R.id.login_phone_confirmation_input)).setText("12");
        assertFalse(activity.isNextEnabled());
        assertNull(AccountsDao.getInstance(test.app).getPhoneNumber("919800000062"));
    }

    /** Back from the code page returns to the number; back from the operator page closes the screen. */
    @Test
    public void backFromOperatorPageCloses() throws Exception {
        submitNumber("9800000063");
        idleUntil(() -> idleOn(1));
        activity.onBackPressed();
        assertEquals(0, activity.viewPager.getCurrentItem());

        submitNumber("9800000063");
        idleUntil(() -> idleOn(1));
        submitCode("919800000063");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
