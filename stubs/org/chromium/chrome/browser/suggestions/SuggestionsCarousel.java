// Stand-in for Chromium's org.chromium.chrome.browser.suggestions.SuggestionsCarousel (Chromium is the
// browser host this app is built on and is not in the tree): only passed along (as null) by the app.
package org.chromium.chrome.browser.suggestions;

public class SuggestionsCarousel {
}
