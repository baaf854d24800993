// Stand-in for Chromium's org.chromium.chrome.browser.preferences.ChromeSwitchPreference (Chromium is
// the browser host this app is built on and is not in the tree): a switch in the settings.
package org.chromium.chrome.browser.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class ChromeSwitchPreference extends SwitchPreference {
    public ChromeSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
