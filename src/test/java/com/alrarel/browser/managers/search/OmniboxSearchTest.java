package com.alrarel.browser.managers.search;

import static com.alrarel.browser.AppUnderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.utilities.LocaleHelper;

import org.chromium.chrome.browser.omnibox.OmniboxSuggestion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the host's omnibox asks the app for: the search URL and search counts, and the
 * sponsored keyword suggestions loaded from the ad configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class OmniboxSearchTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.withoutServer();

    @Before
    public void setUp() throws Exception {
        SearchKeywordManager.instance = null;
        test.register("919800000501");
        test.server.setExperiment("keyword_suggestions", 2, 1, null);
        AppUnderTest.updateExperiments();
    }

    private EditText type(AlraRelBrowserActivity activity, String text) {
        EditText urlBar = activity.findViewById(org.chromium.chrome.R.id.url_bar);
        urlBar.requestFocus();
        urlBar.setText(text);
        return urlBar;
    }

    /** Text typed in the omnibox is searched with the app's engine and counted. */
    @Test
    public void typedTextIsSearchedAndCounted() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        type(activity, "cheap flights").onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();

        String url = SearchManager.GOOGLE_SEARCH_TEST + "cheap+flights";
        assertEquals(url, activity.getCurrentTabUrl());
        test.awaitCount("browser", "search", "freeform_search", "cheap flights", "chrome-native://newtab/");
    }

    /** Bing only in India and the US in its rollout group, with the market by country. */
    @Test
    public void searchEngineByCountryAndRollout() throws Exception {
        LocaleHelper.setCountry("IN");
        assertEquals(SearchManager.GOOGLE_SEARCH_TEST + "q", SearchManager.getSearchUrl("q"));
        assertEquals(SearchManager.GOOGLE_SEARCH_TEST, SearchManager.getSearchUrl(null));

        test.server.setExperiment("browser_bing_search_ff", 2, 1, null);
        ExperimentManager.updateExperimentVariantsBlocking();
        assertEquals(SearchManager.BING_SEARCH + "en-in" + SearchManager.BING_SEARCH_SUFFIX,
                SearchManager.getBaseSearchUrl());
        LocaleHelper.setCountry("US");
        assertEquals(SearchManager.BING_SEARCH + "en-us" + SearchManager.BING_SEARCH_SUFFIX,
                SearchManager.getBaseSearchUrl());
        test.server.setExperiment("browser_force_bing_locale_ff", 2, 1, null);
        ExperimentManager.updateExperimentVariantsBlocking();
        assertEquals(SearchManager.BING_SEARCH + "en-in" + SearchManager.BING_SEARCH_SUFFIX,
                SearchManager.getBaseSearchUrl());
        LocaleHelper.setCountry("PH");
        assertEquals(SearchManager.GOOGLE_SEARCH_TEST, SearchManager.getBaseSearchUrl());
    }

    /**
     * After the post-registration sync loads the ad configuration, a site's name typed in the
     * omnibox brings its sponsored suggestion first; tapping it opens the site's link and counts
     * the tap as the app's keyword.
     */
    @Test
    public void sponsoredSuggestionIsOfferedAndOpened() throws Exception {
        AlraRelBrowserActivity activity = test.openBrowser();
        await(() -> PreferencesManager.getKeywordSuggestions().toJson().length() > 0);
        type(activity, "Flipkart");
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(test.app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        OmniboxSuggestion first = ((org.chromium.chrome.browser.omnibox.OmniboxResultsAdapter.OmniboxResultItem)
                list.getAdapter().getItem(0)).getSuggestion();
        assertEquals(255, first.getType());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://www.flipkart.com/", activity.getCurrentTabUrl());
        test.awaitCount("browser", "search_url_suggestions", "suggested_search", "alrarel_keyword_tapped_v2",
                "chrome-native://newtab/");
    }

    /** No suggestion outside the keyword_suggestions group or for unmatched text. */
    @Test
    public void suggestionsOnlyInTheirGroupAndOnAMatch() throws Exception {
        AdConfigurationManager.fetchConfigurationFromServerBlocking(true);
        assertEquals(255, SearchKeywordManager.getInstance().getSuggestion("open wikipedia").getType());
        assertNull(SearchKeywordManager.getInstance().getSuggestion("zzz"));
        test.server.setExperiment("keyword_suggestions", 2, 0, null);
        ExperimentManager.updateExperimentVariantsBlocking();
        assertNull(SearchKeywordManager.getInstance().getSuggestion("open wikipedia"));
    }
}
