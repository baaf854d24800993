// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsDependencyFactory
// (Chromium is the browser host this app is built on and is not in the tree). There is no metrics
// service here, so the event reporter records nothing.
package org.chromium.chrome.browser.suggestions;

import org.chromium.chrome.browser.ntp.snippets.SuggestionsSource;
import org.chromium.chrome.browser.profiles.Profile;

public class SuggestionsDependencyFactory {
    private static SuggestionsDependencyFactory sInstance;

    public static SuggestionsDependencyFactory getInstance() {
        if (sInstance == null) sInstance = new SuggestionsDependencyFactory();
        return sInstance;
    }

    public SuggestionsSource createSuggestionSource(Profile profile) {
        return new SuggestionsSource();
    }

    public SuggestionsEventReporter createEventReporter() {
        return () -> {};
    }
}
