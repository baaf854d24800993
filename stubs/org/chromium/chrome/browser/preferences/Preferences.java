// Stand-in for Chromium's org.chromium.chrome.browser.preferences.Preferences (Chromium is the
// browser host this app is built on and is not in the tree): the settings activity. It shows the
// fragment named in the intent, or the main settings.
package org.chromium.chrome.browser.preferences;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Preferences extends AppCompatActivity {
    public static final String EXTRA_SHOW_FRAGMENT = "show_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String fragmentName = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
        if (fragmentName == null) fragmentName = MainPreferences.class.getName();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, fragmentName))
                .commit();
    }
}
