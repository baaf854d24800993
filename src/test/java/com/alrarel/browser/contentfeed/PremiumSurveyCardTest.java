package com.alrarel.browser.contentfeed;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.managers.UserProfileManager;
import com.alrarel.browser.models.user_profile.Gender;
import com.alrarel.browser.ntp.AlraRelNewTabPage;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The premium display card on the new tab page. With no ad to be had it falls back from the
 * large ad to the small one, then, for a user whose profile the survey asks for, shows the survey
 * image; the survey sends the year of birth and gender to v2/user_profile/update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PremiumSurveyCardTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000601");

    @Before
    public void setUp() throws Exception {
        test.server.setExperiment("premium_display_ads_ff", 2, 1, null);
        test.server.setExperiment("premium_large_display_ads_ff", 2, 1, null);
        test.server.setExperiment("browser_collect_demo_data_v2", 2, 1, null);
        AppUnderTest.updateExperiments();
    }

    /** Opens the browser on the new tab page and binds its premium display card. */
    private NewTabPageViewHolder bindPremiumCard() {
        test.browser = Robolectric.buildActivity(AlraRelBrowserActivity.class).setup();
        AlraRelNewTabPage ntp = (AlraRelNewTabPage) test.browser.get().getActivityTab().getNativePage();
        RecyclerView list = ntp.getAlraRelNewTabPageView().getRecyclerView();
        ContentFeedAdapter feed = (ContentFeedAdapter) list.getAdapter();
        int premium = -1;
        for (int i = 0; i < feed.getItemCount(); i++) {
            if (feed.getItemViewType(i) == 30) premium = i;
        }
        assertTrue("premium display card on the page", premium >= 0);
        NewTabPageViewHolder holder = feed.onCreateViewHolder(list, 30);
        feed.onBindViewHolder(holder, premium);
        return holder;
    }

    @Test
    public void failedAdGivesWayToTheSurveyWhichUpdatesTheProfile() throws Exception {
        NewTabPageViewHolder holder = bindPremiumCard();
        View survey = holder.itemView.findViewById(R.id.native_survey_image);
        idleUntil(() -> survey.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, survey.getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.progress_bar).getVisibility());

        survey.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, ((ViewGroup) holder.itemView).getChildCount());
        Button done = dialog.findViewById(R.id.done_button);
        assertFalse(done.isEnabled());
        Spinner years = dialog.findViewById(R.id.birth_year_spinner);
        // a prompt, then 2005 down to 1951
        assertEquals(56, years.getCount());
        assertEquals("1951", years.getItemAtPosition(55));
        years.setSelection(1);
        ViewGroup genders = dialog.findViewById(R.id.radio_gender);
        RadioButton female = (RadioButton) genders.getChildAt(0);
        female.setChecked(true);
        idleUntil(done::isEnabled);
        done.performClick();

        // The date of birth and the gender are kept one after the other off the main thread.
        idleUntil(() -> UserProfileManager.getDateOfBirth() > 0
                && UserProfileManager.getGender() == Gender.FEMALE);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(UserProfileManager.getDateOfBirth());
        assertEquals(2005, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, birth.get(Calendar.MONTH));
        assertEquals(1, birth.get(Calendar.DAY_OF_MONTH));
        assertEquals(Gender.FEMALE, UserProfileManager.getGender());
        assertFalse(dialog.isShowing());
    }

    /** A user whose profile is complete is not surveyed: with no ad the card is left empty. */
    @Test
    public void completeProfileGetsNoSurvey() throws Exception {
        SharedPrefs.putString("user_profile_email", "asha@example.org");
        SharedPrefs.putString("user_profile_name", "Asha");
        SharedPrefs.putLong("user_profile_date_of_birth", 631152000000L);
        SharedPrefs.putString("user_profile_gender", "FEMALE");
        ViewGroup card = (ViewGroup) bindPremiumCard().itemView;
        idleUntil(() -> card.getChildCount() == 0);
        assertEquals(0, card.getChildCount());
    }
}
