// Stand-in for Chromium's org.chromium.chrome.browser.ntp.snippets.SuggestionsSource (Chromium is the
// browser host this app is built on and is not in the tree): the source of content suggestions,
// which the app only passes along.
package org.chromium.chrome.browser.ntp.snippets;

public class SuggestionsSource {
}
