// Stand-in for Chromium's org.chromium.chrome.browser.help.HelpAndFeedback (Chromium is the browser
// host this app is built on and is not in the tree): shows help; the app's subclass replaces both
// ways in.
package org.chromium.chrome.browser.help;

import android.app.Activity;

import org.chromium.chrome.browser.feedback.FeedbackCollector;
import org.chromium.chrome.browser.profiles.Profile;

public class HelpAndFeedback {
    public void show(Activity activity, String helpContext, Profile profile, String url) {
        show(activity, helpContext, new FeedbackCollector());
    }

    protected void show(Activity activity, String helpContext, FeedbackCollector collector) {}
}
