package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.managers.UserProfileManager;
import com.alrarel.browser.models.user_profile.Gender;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The profile screen the new tab page's profile prompt opens. */
@RunWith(RobolectricTestRunner.class)
public class AlraRelDemoDataActivityTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000080");
    private AlraRelDemoDataActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = test.open(AlraRelDemoDataActivity.class, new Intent(test.app, AlraRelDemoDataActivity.class)).get();
    }

    /** Fills name and email, picks the gender in its dialog, and taps save. */
    private void fillAndSave() throws InterruptedException {
        ((EditText) activity.findViewById(R.id.activity_alrarel_demo_data_name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.activity_alrarel_demo_data_email)).setText("asha@example.com");
        activity.findViewById(R.id.activity_alrarel_demo_data_gender_touch_intercept).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        genders.getListView().performItemClick(null, Gender.FEMALE.ordinal(), Gender.FEMALE.ordinal());
        activity.findViewById(R.id.activity_alrarel_demo_data_submit).performClick();
        idleUntil(() -> activity.isFinishing()
                || activity.findViewById(R.id.activity_alrarel_demo_data_loading_overlay).getVisibility() != View.VISIBLE);
    }

    /** The profile is saved on the server (v2/user_profile/update), then kept on the device. */
    @Test
    public void profileIsSavedOnTheServer() throws Exception {
        fillAndSave();

        assertEquals("Asha", UserProfileManager.getName());
        assertEquals(Gender.FEMALE, UserProfileManager.getGender());
        // Still missing the birth date: the screen stays.
        assertFalse(activity.isFinishing());
        com.alrarel.browser.utilities.SharedPrefs.putString("user_profile_gender", "male");
        UserProfileManager.fetchProfileFromServerBlocking();
        assertEquals(Gender.FEMALE, UserProfileManager.getGender());
    }

    /** With the birth date too the profile is complete: the screen closes and asks for its dialog. */
    @Test
    public void completeProfileClosesTheScreen() throws Exception {
        activity.onDateSet(1990, 0, 15);
        fillAndSave();

        assertTrue(activity.isFinishing());
        assertTrue(UserProfileManager.hasCompleteProfile());
        assertTrue(UserProfileManager.shouldShowProfileCompleteDialog());
    }

    /** A birth date before 1970 shows as a date and completes the profile. */
    @Test
    public void birthDateBefore1970IsShownAndKept() throws Exception {
        activity.onDateSet(1965, 5, 15);
        Spinner birthday = activity.findViewById(R.id.activity_alrarel_demo_data_age);
        assertNotEquals(activity.getString(R.string.birthdate), birthday.getSelectedItem());
        fillAndSave();

        assertTrue(activity.isFinishing());
        assertTrue(UserProfileManager.hasCompleteProfile());
    }

    /** When the server can't be reached nothing is kept and save can be tapped again. */
    @Test
    public void unsavedProfileIsNotKept() throws Exception {
        test.server.stop();
        fillAndSave();

        assertTrue(UserProfileManager.getName() == null || UserProfileManager.getName().isEmpty());
        assertTrue(activity.findViewById(R.id.activity_alrarel_demo_data_submit).isEnabled());
    }
}
