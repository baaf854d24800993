// Stand-in for Chromium's org.chromium.chrome.browser.firstrun.FirstRunStatus (Chromium is the
// browser host this app is built on and is not in the tree): whether first run is done, kept in the
// app's preferences.
package org.chromium.chrome.browser.firstrun;

import org.chromium.base.ContextUtils;

public class FirstRunStatus {
    private static final String FIRST_RUN_FLOW_COMPLETE = "first_run_flow";
    private static final String SKIP_WELCOME_PAGE = "skip_welcome_page";

    private FirstRunStatus() {}

    public static boolean getFirstRunFlowComplete() {
        return ContextUtils.getAppSharedPreferences().getBoolean(FIRST_RUN_FLOW_COMPLETE, false);
    }

    public static void setFirstRunFlowComplete(boolean complete) {
        ContextUtils.getAppSharedPreferences().edit()
                .putBoolean(FIRST_RUN_FLOW_COMPLETE, complete).apply();
    }

    /** Whether the welcome page is to be skipped (off unless set). */
    public static boolean shouldSkipWelcomePage() {
        return ContextUtils.getAppSharedPreferences().getBoolean(SKIP_WELCOME_PAGE, false);
    }
}
