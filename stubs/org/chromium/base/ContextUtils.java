// Stand-in for Chromium's org.chromium.base.ContextUtils (Chromium is the browser host this app is
// built on and is not in the tree): holds the application context and the app's preferences.
package org.chromium.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ContextUtils {
    private static Context sApplicationContext;

    private ContextUtils() {}

    /** Set by the host's application when it starts. */
    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /** The application's default SharedPreferences. */
    public static SharedPreferences getAppSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sApplicationContext);
    }
}
