// Stand-in for Chromium's org.chromium.chrome.browser.appmenu.AppMenuPropertiesDelegate (Chromium is
// the browser host this app is built on and is not in the tree): sets up the app menu's items
// before it shows.
package org.chromium.chrome.browser.appmenu;

import android.view.Menu;

public class AppMenuPropertiesDelegate {
    public void prepareMenu(Menu menu) {}
}
