package com.alrarel.browser.preferences;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.customviews.ContentPreferencesLanguageEntry;
import com.alrarel.browser.database.content.ContentDatabase;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.models.content.ContentFeedEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The news feed settings page, opened in the host's settings activity: the categories the
 * user picks are saved on the server, stored, and their stories fetched into the content database.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCategoryPreferencesTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.registered("919800000801");
    private View page;
    private Button save;

    private void open() {
        page = SettingsPagesTest.open(ContentCategoryPreferences.class).getView();
        save = page.findViewById(R.id.content_category_preferences_save_button);
    }

    /** The view in the tree that shows the text (a category, a snackbar's message or action). */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a category chip (the item holding its name). */
    private void tap(String category) {
        ((View) find(page, category).getParent()).performClick();
    }

    @Test
    public void chosenCategoryIsSavedAndItsStoriesFetched() throws Exception {
        test.server.addContentEntry("sports", "en", "Cup final tonight", "The final.", "https://sport.example/final");
        test.server.addContentEntry("uttarakhand", "en", "Snow in Mussoorie", "Snow.", "https://local.example/snow");
        open();
        assertFalse(save.isEnabled());

        tap("Sports");
        tap("Local news: Uttarakhand");
        assertTrue(save.isEnabled());
        save.performClick();
        idleUntil(() -> save.getText().toString().equals("Done"));

        assertEquals("Done", save.getText().toString());
        assertNotNull(find(page, test.app.getString(R.string.news_feed_settings_updated)));
        assertEquals(new HashSet<>(Arrays.asList("top_stories", "sports", "uttarakhand")),
                InterestsContentHelper.getUserSelectedInterestNames());
        Map<String, List<ContentFeedEntry>> stored = ContentDatabase.getInstance(test.app).getEntriesBlocking();
        boolean fetched = false;
        for (ContentFeedEntry entry : stored.get("sports")) {
            fetched |= entry.getTitle().equals("Cup final tonight");
        }
        assertTrue("the new category's stories are in the content database", fetched);
        assertEquals("Snow in Mussoorie", stored.get("uttarakhand").get(0).getTitle());
    }

    /** At least one category stays chosen; choosing and unchoosing again is no change to save. */
    @Test
    public void lastCategoryCannotBeUnchosenAndNoChangeCannotBeSaved() {
        InterestsContentHelper.setUserSelectedInterestNames(new HashSet<>(Arrays.asList("sports")));
        open();
        View sports = (View) find(page, "Sports").getParent();
        assertTrue(sports.isSelected());

        tap("Sports");
        assertTrue(sports.isSelected());
        assertEquals(test.app.getString(R.string.select_one_category), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isEnabled());

        tap("Movies");
        assertTrue(save.isEnabled());
        tap("Movies");
        assertFalse(save.isEnabled());
    }

    /** Undo puts back the categories saved before, on the server too, and Save is off again. */
    @Test
    public void undoRestoresThePreviousCategories() throws Exception {
        open();
        tap("Movies");
        save.performClick();
        idleUntil(() -> save.getText().toString().equals("Done"));

        find(page, test.app.getString(R.string.undo)).performClick();
        idleUntil(() -> !save.isEnabled());
        assertEquals("Save", save.getText().toString());
        assertFalse(((View) find(page, "Movies").getParent()).isSelected());
        assertEquals(new HashSet<>(Arrays.asList("top_stories")),
                InterestsContentHelper.getUserSelectedInterestNames());
    }

    /**
     * A save the server does not take keeps the old categories and offers a retry; the languages
     * are kept on the device at once.
     */
    @Test
    public void failedSaveOffersRetry() throws Exception {
        open();
        tap("Movies");
        // English and Hindi, as in India by default; the user keeps English only
        ((ContentPreferencesLanguageEntry) page.findViewWithTag("hi")).setChecked(false);
        test.server.stop();
        save.performClick();
        idleUntil(() -> find(page, test.app.getString(R.string.retry)) != null);

        assertNotNull(find(page, test.app.getString(R.string.content_save_failure)));
        assertEquals(View.GONE, page.findViewById(R.id.loading_screen_content_settings).getVisibility());
        assertEquals(new HashSet<>(), InterestsContentHelper.getUserSelectedInterestNames());
        assertEquals(new HashSet<>(Arrays.asList("en")), InterestsContentHelper.getSavedContentLanguages());
    }
}
