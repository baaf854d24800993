// Stand-in for Chromium's org.chromium.chrome.browser.omnibox.OmniboxSuggestion (Chromium is the
// browser host this app is built on and is not in the tree): one line of the omnibox's suggestion
// list.
package org.chromium.chrome.browser.omnibox;

import java.util.List;

public class OmniboxSuggestion {
    /** The typed text, as a URL to open. */
    public static final int TYPE_URL_WHAT_YOU_TYPED = 0;
    /** The typed text, as a search. */
    public static final int TYPE_SEARCH_WHAT_YOU_TYPED = 8;

    /** A highlighted run of the text, from an offset. */
    public static class MatchClassification {
        public final int offset;
        public final int style;

        public MatchClassification(int offset, int style) {
            this.offset = offset;
            this.style = style;
        }
    }

    private final int mType;
    private final String mDisplayText;
    private final String mUrl;

    public OmniboxSuggestion(int nativeType, boolean isSearchType, int relevance, int transition,
            String displayText, List<MatchClassification> displayTextClassifications,
            String description, List<MatchClassification> descriptionClassifications,
            String answerContents, String answerType, String fillIntoEdit, String url,
            boolean isStarred, boolean isDeletable) {
        mType = nativeType;
        mDisplayText = displayText;
        mUrl = url;
    }

    public int getType() {
        return mType;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public String getUrl() {
        return mUrl;
    }
}
