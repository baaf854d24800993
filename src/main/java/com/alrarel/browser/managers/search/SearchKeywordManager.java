/*
 * Keeps one shared set of keyword suggestions, each keyed by a compiled Pattern, and turns typed
 * text that fully matches a pattern into an OmniboxSuggestion carrying JSON answer content.
 * Suggestions are loaded from preferences at app start, but only for registered users, or are
 * pushed in later through updateSuggestions. getSuggestion passes through the experiment gate,
 * findMatch, a URL check and JSON building in that order. It returns null as soon as any step
 * fails.
 */
package com.alrarel.browser.managers.search;

import android.net.Uri;

import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.models.search.KeywordSuggestions;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.chromium.chrome.browser.omnibox.OmniboxSuggestion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordManager {

  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a partly
   * constructed instance.
   */
  static volatile SearchKeywordManager instance;

  private KeywordSuggestions keywordSuggestions;

  /**
   * Rebuilt whenever keywordSuggestions is replaced. HashMap iteration order is unspecified, so
   * when several patterns match, which suggestion findMatch returns is not fixed.
   */
  private HashMap<Pattern, KeywordSuggestions.KeywordSuggestion> keywordPatterns;

  private static final int RELEVANCE = 2000;

  private SearchKeywordManager() {
  }

  public static SearchKeywordManager getInstance() {
    // The first null check skips locking once the instance exists. The second check stops two
    // threads that both saw null from each creating an instance.
    if (instance == null) {
      synchronized (SearchKeywordManager.class) {
        if (instance == null) {
          instance = new SearchKeywordManager();
        }
      }
    }

    return instance;
  }

  public static void onAppStart() {
    SearchKeywordManager.getInstance().reload();
  }

  public void updateSuggestions(KeywordSuggestions keywordSuggestions) {
    this.keywordSuggestions = keywordSuggestions;
    // Overwrites whatever reload loaded, and the patterns are regenerated from the new set right
    // away.
    this.keywordPatterns = keywordSuggestions.generatePatterns();
  }

  private void reload() {
    // For unregistered users nothing is loaded and both fields keep their previous values (null at
    // first), so shouldSuggest stays false.
    if (!RegistrationHelper.isRegistered()) {
      return;
    }

    keywordSuggestions = PreferencesManager.getKeywordSuggestions();
    keywordPatterns = keywordSuggestions.generatePatterns();
  }

  private boolean shouldSuggest() {
    // Both conditions must hold: suggestions must have been loaded, and the user must be in
    // variant 1 of the keyword_suggestions experiment.
    return keywordSuggestions != null
        && ExperimentManager.getExperimentVariant("keyword_suggestions") == 1;
  }

  /**
   * Builds {"l":[line1, line2]}, where each line is {"il":{"t":[item]}} and each item holds a "tt"
   * code, the text "t" and an "ln" count.
   */
  private JSONObject generateAnswserContent(KeywordSuggestions.KeywordSuggestion suggestion) {
    JSONObject content = new JSONObject();
    JSONArray lines = new JSONArray();
    JSONObject lineOne = new JSONObject();
    JSONObject lineOneItems = new JSONObject();
    JSONArray lineOneArray = new JSONArray();
    JSONObject lineOneItem = new JSONObject();
    JSONObject lineTwo = new JSONObject();
    JSONObject lineTwoItems = new JSONObject();
    JSONArray lineTwoArray = new JSONArray();
    JSONObject lineTwoItem = new JSONObject();
    try {
      // Line One Styles
      // 1. Title
      lineOneItem.put("tt", 254);
      lineOneItem.put("t", suggestion.getLine1());
      // "ln" is the text length divided by 60, rounded up: 61 characters give ceil(1.02) = 2 and
      // an empty line gives 0.
      lineOneItem.put("ln", (int) Math.ceil(suggestion.getLine1().length() / 60.0));
      lineOneArray.put(lineOneItem);

      lineOneItems.put("t", lineOneArray);
      lineOne.put("il", lineOneItems);

      lines.put(lineOne);

      // Line Two Styles
      // 1. Description
      lineTwoItem.put("tt", 255);
      lineTwoItem.put("t", suggestion.getLine2());
      lineTwoItem.put("ln", (int) Math.ceil(suggestion.getLine2().length() / 60.0));
      lineTwoArray.put(lineTwoItem);

      lineTwoItems.put("t", lineTwoArray);
      lineTwo.put("il", lineTwoItems);

      lines.put(lineTwo);

      content.put("l", lines);
    } catch (JSONException e) {
      e.printStackTrace();
      // A null result tells getSuggestion to drop the suggestion rather than show partial content.
      content = null;
    }
    return content;
  }

  private KeywordSuggestions.KeywordSuggestion findMatch(String url) {
    for (Map.Entry<Pattern, KeywordSuggestions.KeywordSuggestion> entry : keywordPatterns.entrySet()) {
      // Lowercased with the default locale before matching. matches() requires the pattern to
      // cover the whole string, not just a substring.
      String matchText = url.toLowerCase(Locale.getDefault());
      if (entry.getKey().matcher(matchText).matches()) {
        return entry.getValue();
      }
    }
    return null;
  }

  public OmniboxSuggestion getSuggestion(String url) {
    if (!shouldSuggest()) {
      return null;
    }
    KeywordSuggestions.KeywordSuggestion suggestion = findMatch(url);
    if (suggestion == null) {
      return null;
    }

    Uri urlUri = suggestion.getUrl();
    if (urlUri == null) {
      return null;
    }

    String urlString = urlUri.toString();
    if (StringUtils.isBlank(urlString)) {
      return null;
    }

    JSONObject answerContent = generateAnswserContent(suggestion);
    if (answerContent == null) {
      return null;
    }

    String answerContentString = answerContent.toString();

    List<OmniboxSuggestion.MatchClassification> matchClassifications = new ArrayList<>();
    // One classification starting at offset 0, and the same list is passed twice to the
    // constructor below.
    matchClassifications.add(new OmniboxSuggestion.MatchClassification(0, 1));
    // The leading 255 is the same value SearchManager compares getType() against when it handles
    // these keyword suggestions.
    return new OmniboxSuggestion(
        255,
        true,
        RELEVANCE,
        1,
        urlString,
        matchClassifications,
        urlString,
        matchClassifications,
        answerContentString,
        "1",
        suggestion.getUrl().toString(),
        urlString,
        false,
        false);
  }
}
