// Stand-in for Chromium's org.chromium.chrome.browser.ntp.NewTabPageView (Chromium is the browser
// host this app is built on and is not in the tree): the app uses only its manager interface.
package org.chromium.chrome.browser.ntp;

import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

public class NewTabPageView {
    /** What the new tab page's view asks of its page. */
    public interface NewTabPageManager extends SuggestionsUiDelegate {
        boolean isLocationBarShownInNTP();
        boolean isVoiceSearchEnabled();
        boolean isCurrentPage();
        void onLoadingComplete();
    }
}
