/*
 * Builds search URLs and records search actions. getBaseSearchUrl picks an engine prefix from the
 * device country and experiment variants, and getSearchUrl appends the sanitized, URL-encoded
 * query to it. updateSuggestionUrlIfNeeded rewrites the target URL for certain suggestion types.
 * The two on...Search methods report the search to CounterClient and ThirdPartyAttributionHelper,
 * then post a SearchEvent on the default EventBus.
 */
package com.alrarel.browser.managers.search;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.SearchEvent;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.helpers.ThirdPartyAttributionHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.chromium.chrome.browser.omnibox.OmniboxResultsAdapter;
import org.chromium.chrome.browser.omnibox.OmniboxSuggestion;
import org.chromium.chrome.browser.omnibox.OmniboxViewUtil;
import org.chromium.chrome.browser.tab.Tab;
import org.greenrobot.eventbus.EventBus;

public class SearchManager {

  public static final String ALRAREL_SEARCH = "http://search.browser.example/?country=%s&q=";

  public static final String BING_SEARCH = "https://www.bing.com/search?mkt=";
  /**
   * Appended after the market locale; it ends in "q=" so the encoded query follows directly.
   */
  public static final String BING_SEARCH_SUFFIX = "&pc=YOUR_PARTNER_CODE&q=";

  public static final String GOOGLE_SEARCH_TEST = "https://www.google.com/search?client=YOUR_CLIENT_ID&q=";

  public static String getSearchUrl(String queryText) {
    String baseUrl = getBaseSearchUrl();
    // A null query becomes empty, so the result is then just the base URL.
    String query = OmniboxViewUtil.sanitizeTextForPaste(StringUtils.nullToEmpty(queryText));
    try {
      // URLEncoder uses form encoding: "a b&c" becomes "a+b%26c".
      return baseUrl + URLEncoder.encode(query, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Java requires every platform to support UTF-8, so this unencoded fallback is not reached
      // in practice.
      return baseUrl + query;
    }
  }

  public static String updateSuggestionUrlIfNeeded(OmniboxSuggestion suggestion, String url) {
    // Type 255 suggestions, the ones SearchKeywordManager builds, open their own URL with static
    // macros filled in. Types 6 and 8 are rebuilt from their display text through the current
    // search engine. Any other type keeps the passed url.
    if (suggestion.getType() == 255) {
      url = MacroHelper.populateStaticMacros(suggestion.getUrl());
    } else if (suggestion.getType() == 6 || suggestion.getType() == 8) {
      url = getSearchUrl(suggestion.getDisplayText());
    }
    return url;
  }

  public static String getBaseSearchUrl() {
    String country = LocaleHelper.getCountry();

    boolean isBingDefRolloutGroup = false;

    // The BING_SEARCH prefix is used only for IN or US and only when browser_bing_search_ff is
    // above 0. Every other case, including a null country, gets GOOGLE_SEARCH_TEST.
    if (country != null
        && (country.equals("IN") || country.equals("US"))
        && isBingDefault()) {
      isBingDefRolloutGroup = true;
    }

    if (isBingDefRolloutGroup) {
      boolean isBingForceLocaleFfGroup =
          ExperimentManager.getExperimentVariant("browser_force_bing_locale_ff") == 1;
      // Never stays empty, because this branch is reached only for IN or US.
      String bingSearchLocale = "";
      if (country.equals("IN")) {
        bingSearchLocale = "en-in";
      } else if (country.equals("US")) {
        // US users in the force-locale group get "en-in" and a counter is recorded on every call.
        // For example, US with variant 1 gives BING_SEARCH + "en-in" + BING_SEARCH_SUFFIX.
        if (isBingForceLocaleFfGroup) {
          bingSearchLocale = "en-in";
          CounterClient.count(TrackingStrings.BING_FORCE_LOCALE_FF);
        } else {
          bingSearchLocale = "en-us";
        }
      }
      return BING_SEARCH + bingSearchLocale + BING_SEARCH_SUFFIX;
    } else {
      return GOOGLE_SEARCH_TEST;
    }
  }

  public static void onAutoCompleteSuggestionSearch(OmniboxSuggestion suggestion, List<OmniboxResultsAdapter.OmniboxResultItem> suggestions, Tab tab) {
    String source = "";
    String tappedType = null;
    // A null tab is reported with an empty page URL.
    String url = tab == null ? "" : tab.getUrl();
    // The loop has no break, so the flag ends up true if any item in the list is type 255.
    if (suggestions.size() > 0) {
      boolean hasBackendKeywordSuggestions = false;
      for (OmniboxResultsAdapter.OmniboxResultItem item : suggestions) {
        if (item.getSuggestion().getType() == 255) {
          hasBackendKeywordSuggestions = true;
        }
      }

      if (hasBackendKeywordSuggestions) {
        // The source is the same on both branches; only the tapped type shows whether the tapped
        // suggestion was itself a keyword suggestion.
        if (suggestion.getType() == 255) {
          source = TrackingStrings.SUGGESTED_SEARCH.value();
          tappedType = TrackingStrings.ALRAREL_KEYWORD_TAPPED_V2.value();
        } else {
          source = TrackingStrings.SUGGESTED_SEARCH.value();
          tappedType = TrackingStrings.KEYWORD_TAPPED_V2.value();
        }
        CounterClient.count(TrackingStrings.SEARCH_URL_SUGGESTIONS.value(), source, tappedType, url);
      }
    }
    // Counted for every suggestion click, even when the list is empty or holds no keyword
    // suggestions.
    CounterClient.count(TrackingStrings.SEARCH.value(), TrackingStrings.SUGGESTION_CLICK.value(), suggestion.getDisplayText(), url);
    ThirdPartyAttributionHelper.trackAutoCompleteSearch();
    EventBus.getDefault().post(new SearchEvent());
  }

  public static void onFreeFormSearch(String searchQuery, Tab tab) {
    String url = tab == null ? "" : tab.getUrl();
    CounterClient.count(TrackingStrings.SEARCH.value(), TrackingStrings.FREEFORM_SEARCH.value(), searchQuery, url);
    ThirdPartyAttributionHelper.trackFreeFormSearch();
    EventBus.getDefault().post(new SearchEvent());
  }

  private static boolean isBingDefault() {
    // Any positive variant counts as enabled, not just variant 1.
    return ExperimentManager.getExperimentVariant("browser_bing_search_ff")
        > 0;
  }
}
