// Stand-in for Chromium's org.chromium.chrome.browser.webapps.AddToHomescreenManager (Chromium is the
// browser host this app is built on and is not in the tree): asks the launcher for a home-screen
// shortcut that opens the tab's page in this browser.
package org.chromium.chrome.browser.webapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.chromium.chrome.browser.tab.Tab;

public class AddToHomescreenManager {
    private final Activity mActivity;
    private final Tab mTab;

    public AddToHomescreenManager(Activity activity, Tab tab) {
        mActivity = activity;
        mTab = tab;
    }

    public void start() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse(mTab.getUrl()));
        shortcut.setPackage(mActivity.getPackageName());
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, mTab.getTitle());
        mActivity.sendBroadcast(install);
    }
}
