// Stand-in for Chromium's org.chromium.chrome.browser.firstrun.FirstRunPage (Chromium is the browser
// host this app is built on and is not in the tree): a page (fragment) of the first-run activity.
package org.chromium.chrome.browser.firstrun;

import android.content.Context;
import android.support.v4.app.Fragment;

public class FirstRunPage extends Fragment {
    /** True when the page is not to be shown at all. */
    public boolean shouldSkipPageOnCreate(Context context) {
        return false;
    }

    public boolean shouldRecreatePageOnDataChange() {
        return true;
    }

    /** Called once the host's native step has run (at once if it ran before the page). */
    protected void onNativeInitialized() {}

    protected FirstRunPageDelegate getPageDelegate() {
        return (FirstRunPageDelegate) getActivity();
    }
}
