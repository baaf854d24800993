// Stand-in for Chromium's org.chromium.chrome.browser.IntentHandler (Chromium is the browser host this
// app is built on and is not in the tree): marks intents the browser sends itself as trusted; names
// the extra that picks the browser window an intent is for.
package org.chromium.chrome.browser;

import android.app.PendingIntent;
import android.content.Intent;

import org.chromium.base.ContextUtils;

public class IntentHandler {
    public static final String TRUSTED_APPLICATION_CODE_EXTRA = "trusted_application_code_extra";
    /** The browser window (1 or 2) an intent is for. */
    public static final String EXTRA_WINDOW_ID = "org.chromium.chrome.browser.window_id";

    private IntentHandler() {}

    /** Adds a PendingIntent of this app, which only this app can make. */
    public static void addTrustedIntentExtras(Intent intent) {
        intent.putExtra(TRUSTED_APPLICATION_CODE_EXTRA, PendingIntent.getActivity(
                ContextUtils.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }
}
