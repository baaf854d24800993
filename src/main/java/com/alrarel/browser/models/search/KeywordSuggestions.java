/*
 * Parses a JSON array of keyword suggestions, each with two display lines, a URL and a keyword
 * list. They can be written back to JSON or turned into regular expressions for matching typed
 * text. toJson keeps only the suggestions that parsed fully, and generatePatterns builds one
 * case-sensitive pattern per suggestion.
 */
package com.alrarel.browser.models.search;

import android.net.Uri;

import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSuggestions {
    private List<KeywordSuggestion> suggestions;

    public KeywordSuggestions(JSONArray keywordSuggestions) {
        // With a null array the list stays null, so toJson and generatePatterns need a non-null
        // array.
        if (keywordSuggestions != null) {
            suggestions = new ArrayList<>();
            for (int i = 0; i < keywordSuggestions.length(); i++) {
                // Only elements that are not JSON objects are dropped here; an object with missing
                // fields still becomes a KeywordSuggestion, marked as not parsed correctly.
                try {
                    final JSONObject keywordSuggestion = keywordSuggestions
                            .getJSONObject(i);
                    suggestions.add(new KeywordSuggestion(keywordSuggestion));
                } catch (JSONException jsonEx) {
                    // We choose to skip invalid suggestions here
                }
            }
        }
    }

    public JSONArray toJson() {
        JSONArray keywordSuggestions = new JSONArray();
        for (KeywordSuggestion suggestion : suggestions) {
            JSONObject json = suggestion.toJson();
            if (json != null) {
                keywordSuggestions.put(json);
            }
        }
        return keywordSuggestions;
    }

    public HashMap<Pattern, KeywordSuggestion> generatePatterns() {
        HashMap<Pattern, KeywordSuggestion> patterns = new HashMap<>();
        for (KeywordSuggestion suggestion : suggestions) {
            ArrayList<String> strings = new ArrayList<>();
            for (String keyword : suggestion.keywords) {
                // Each keyword is quoted so characters such as . or + match literally, and
                // lowercased with the default locale; "news" and "C++" give
                // (.*\Qnews\E.*)|(.*\Qc++\E.*), so text must be lowercased the same way before
                // matching.
                strings.add("(.*" + Pattern.quote(keyword.toLowerCase(Locale.getDefault())) + ".*)");
            }
            String patternStr = StringUtils.join(strings, "|");
            // Pattern does not override equals, so each suggestion gets its own key even when two
            // share the same keywords.
            patterns.put(Pattern.compile(patternStr), suggestion);
        }
        return patterns;
    }

    public static class KeywordSuggestion {
        private static final String FIRST_LINE_FIELD = "line_1";
        private static final String KEYWORDS_FIELD = "keywords";
        private static final String URL_FIELD = "url";
        private static final String SECOND_LINE_FIELD = "line_2";

        private ArrayList<String> keywords = new ArrayList<>();
        private Uri url;
        private String line1;
        private String line2;
        /**
         * True only when the URL, both lines and every keyword were read; a failure part way
         * leaves the earlier fields set but this false.
         */
        private boolean wasParsedCorrectly;

        public KeywordSuggestion(JSONObject json) {
            try {
                url = Uri.parse(json.getString(URL_FIELD));
                line1 = json.getString(FIRST_LINE_FIELD);
                line2 = json.getString(SECOND_LINE_FIELD);
                final JSONArray keywordsJson = json.getJSONArray(KEYWORDS_FIELD);
                for (int j = 0; j < keywordsJson.length(); j++) {
                    keywords.add(keywordsJson.getString(j));
                }
                wasParsedCorrectly = true;
            } catch (JSONException jsonEx) {
                wasParsedCorrectly = false;
            }
        }

        /**
         * Writes the same field names the constructor reads, so the output parses again; an
         * unparsed suggestion gives null, which the outer toJson skips.
         */
        public JSONObject toJson() {
            if (!wasParsedCorrectly) {
                return null;
            }
            try {
                JSONObject json = new JSONObject();
                json.put(URL_FIELD, url);
                json.put(FIRST_LINE_FIELD, line1);
                json.put(SECOND_LINE_FIELD, line2);
                json.put(KEYWORDS_FIELD, new JSONArray(keywords));
                return json;
            } catch (JSONException jex) {
                return null;
            }
        }

        public String getLine1() {
            return line1;
        }

        public String getLine2() {
            return line2;
        }

        public Uri getUrl() {
            return url;
        }
    }
}
