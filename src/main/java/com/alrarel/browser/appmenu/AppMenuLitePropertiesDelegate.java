package com.alrarel.browser.appmenu;

import android.view.Menu;
import android.view.MenuItem;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;

import org.chromium.chrome.browser.appmenu.AppMenuPropertiesDelegate;
import org.chromium.chrome.browser.tabmodel.TabModel;

/**
 * Prepares the lite app menu (main_menu_lite). Most browser actions live in the basement, so the
 * menu keeps only tab actions and settings; "close all tabs" shows only when there are tabs.
 */
public class AppMenuLitePropertiesDelegate extends AppMenuPropertiesDelegate {
    private static final String TAG = AppMenuLitePropertiesDelegate.class.getSimpleName();

    private final AlraRelBrowserActivity activity;

    public AppMenuLitePropertiesDelegate(AlraRelBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void prepareMenu(Menu menu) {
        super.prepareMenu(menu);
        MenuItem closeAllTabs = menu.findItem(R.id.close_all_tabs_menu_id);
        if (closeAllTabs != null) {
            TabModel model = activity.getTabModelSelector() == null
                    ? null : activity.getCurrentTabModel();
            closeAllTabs.setVisible(model != null && model.getCount() > 0);
        }
    }
}
