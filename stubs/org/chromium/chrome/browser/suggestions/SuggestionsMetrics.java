// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsMetrics (Chromium is the
// browser host this app is built on and is not in the tree). There is no metrics service here.
package org.chromium.chrome.browser.suggestions;

public class SuggestionsMetrics {
    private SuggestionsMetrics() {}

    public static void recordSurfaceHidden() {}
}
