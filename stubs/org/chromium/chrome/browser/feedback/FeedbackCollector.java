// Stand-in for Chromium's org.chromium.chrome.browser.feedback.FeedbackCollector (Chromium is the
// browser host this app is built on and is not in the tree): the feedback data, which the app's help
// ignores.
package org.chromium.chrome.browser.feedback;

public class FeedbackCollector {
}
