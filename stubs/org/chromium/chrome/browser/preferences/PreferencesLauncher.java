// Stand-in for Chromium's org.chromium.chrome.browser.preferences.PreferencesLauncher (Chromium is
// the browser host this app is built on and is not in the tree): opens the settings, at a fragment
// (null: the main settings), saying where the user came from in the "source" extra.
package org.chromium.chrome.browser.preferences;

import android.content.Context;
import android.content.Intent;

public class PreferencesLauncher {
    public static final String EXTRA_SOURCE = "source";

    private PreferencesLauncher() {}

    public static Intent createIntentForSettingsPage(Context context, String fragmentName) {
        Intent intent = new Intent(context, Preferences.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fragmentName != null) intent.putExtra(Preferences.EXTRA_SHOW_FRAGMENT, fragmentName);
        return intent;
    }

    public static void launchSettingsPage(Context context, String fragmentName) {
        context.startActivity(createIntentForSettingsPage(context, fragmentName));
    }

    public static void launchSettingsPage(Context context, String fragmentName, String source) {
        Intent intent = createIntentForSettingsPage(context, fragmentName);
        intent.putExtra(EXTRA_SOURCE, source);
        context.startActivity(intent);
    }
}
