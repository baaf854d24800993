package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The waitlist screens (join, then the place in line until the user is invited). */
@RunWith(RobolectricTestRunner.class)
public class WaitlistActivitiesTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();
    private ActivityController<JoinWaitlistActivity> join;

    @Before
    public void setUp() throws Exception {
        LocaleHelper.setCountry("IN");
        join = test.open(JoinWaitlistActivity.class, null);
    }

    /** Types the number after the country code and the email, then taps join. */
    private void join(String number, String email) throws InterruptedException {
        JoinWaitlistActivity activity = join.get();
        EditText phone = activity.findViewById(R.id.waitlist_phone_number_entry);
        phone.setText(phone.getText() + number);
        ((EditText) activity.findViewById(R.id.waitlist_email_entry)).setText(email);
        activity.findViewById(R.id.join_waitlist_button).performClick();
    }

    /**
     * Joining (v1/waitlist/add) puts the user in line with the number after the country code, also
     * one whose digits begin like the code; the place screen follows.
     */
    @Test
    public void joiningPutsTheUserInLine() throws Exception {
        join("9100000090", "asha@example.com");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();

        assertEquals(RegistrationHelper.Status.IN_WAITLIST, RegistrationHelper.getCurrentStatus());
        assertEquals("9100000090", SharedPrefs.getString("waitlist_phone_number"));
        assertEquals(Collections.singletonList("919100000090"), test.server.waitlistNumbers("IN"));
        Intent next = shadowOf(test.app).getNextStartedActivity();
        assertEquals(WaitlistPositionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(join.get().isFinishing());
    }

    /** When the server can't be reached, joining ends with an error and join can be tapped again. */
    @Test
    public void joiningWithoutTheServerShowsAnError() throws Exception {
        test.server.stop();
        join("9800000093", "");
        View button = join.get().findViewById(R.id.join_waitlist_button);
        idleUntil(button::isEnabled);

        assertTrue(button.isEnabled());
        assertEquals(join.get().getString(R.string.api_client_error), ShadowToast.getTextOfLatestToast());
    }

    /** A blank number or a malformed email is refused before any request. */
    @Test
    public void blankNumberOrBadEmailIsRefused() throws Exception {
        join("", "");
        assertEquals(join.get().getString(R.string.please_enter_a_valid_phone_number), ShadowToast.getTextOfLatestToast());

        join("9800000091", "not-an-email");
        assertEquals(join.get().getString(R.string.check_email_address), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    /** The place screen (v1/waitlist/position) shows the line; once admitted the user may register. */
    @Test
    public void admittedUserIsInvitedToRegister() throws Exception {
        join("9800000092", "");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        ActivityController<WaitlistPositionActivity> position =
                test.open(WaitlistPositionActivity.class, shadowOf(test.app).getNextStartedActivity());
        WaitlistPositionActivity activity = position.get();
        idleUntil(() -> activity.findViewById(R.id.spinner).getVisibility() == View.GONE);
        // First in line: no one ahead or behind, so no place is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waitlist_no_position_container).getVisibility());

        test.server.admitFromWaitlist("IN", 1);
        Dialog before = ShadowDialog.getLatestDialog();
        position.pause().resume();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();

        assertEquals(RegistrationHelper.Status.ELIGIBLE_TO_REGISTER, RegistrationHelper.getCurrentStatus());
        assertTrue(activity.isFinishing());
    }

    /** The dialog's button (the activity handles its click). */
    private static View button(View view) {
        if (view instanceof Button) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
