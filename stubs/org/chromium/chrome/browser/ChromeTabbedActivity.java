// Stand-in for Chromium's org.chromium.chrome.browser.ChromeTabbedActivity (Chromium is the browser
// host this app is built on and is not in the tree): the tabbed browser. It opens the URL it was
// started with (ACTION_VIEW), or else the new tab page; later VIEW intents open in a new tab. The
// tab switcher ("overview") lists the current tabs by title; choosing one selects it. Back closes
// the switcher, unfocuses the omnibox or goes back in the tab's history. Its app menu items open a
// new (incognito) tab, close all tabs or open the settings.
package org.chromium.chrome.browser;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.compositor.layouts.OverviewModeBehavior;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.TabModel;

import java.util.ArrayList;
import java.util.List;

public abstract class ChromeTabbedActivity extends ChromeActivity
        implements OverviewModeBehavior.OverviewModeObserver {
    private ListView mOverviewList;

    @Override
    public void finishNativeInitialization() {
        super.finishNativeInitialization();
        getLayoutManager().addOverviewModeObserver(this);
        Intent intent = getIntent();
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            getTabCreator(false).launchUrl(intent.getDataString(), TabModel.TabLaunchType.FROM_EXTERNAL_APP);
        } else {
            getTabCreator(false).launchNTP();
        }
    }

    @Override
    public void onNewIntentWithNative(Intent intent) {
        super.onNewIntentWithNative(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            getLayoutManager().hideOverview();
            getTabCreator(false).launchUrl(intent.getDataString(), TabModel.TabLaunchType.FROM_EXTERNAL_APP);
        }
    }

    @Override
    public boolean handleBackPressed() {
        if (isInOverviewMode()) {
            getLayoutManager().hideOverview();
            return true;
        }
        View urlBar = findViewById(R.id.url_bar);
        if (urlBar != null && urlBar.hasFocus()) {
            getToolbarManager().setUrlBarFocus(false);
            return true;
        }
        Tab tab = getActivityTab();
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuOrKeyboardAction(int id, boolean fromMenu) {
        if (id == R.id.new_tab_menu_id) {
            getLayoutManager().hideOverview();
            getTabCreator(false).launchNTP();
        } else if (id == R.id.new_incognito_tab_menu_id) {
            getLayoutManager().hideOverview();
            getTabCreator(true).launchNTP();
        } else if (id == R.id.close_all_tabs_menu_id) {
            TabModel model = getCurrentTabModel();
            while (model.getCount() > 0) getTabModelSelector().closeTab(model.getTabAt(0));
        } else if (id == R.id.preferences_id) {
            PreferencesLauncher.launchSettingsPage(this, null);
        } else {
            return super.onMenuOrKeyboardAction(id, fromMenu);
        }
        return true;
    }

    public boolean isInOverviewMode() {
        return getLayoutManager().overviewVisible();
    }

    /** Shows the tab switcher, or hides it when it shows. */
    public void toggleOverview() {
        if (isInOverviewMode()) {
            getLayoutManager().hideOverview();
        } else {
            getLayoutManager().showOverview();
        }
    }

    @Override
    protected View getOverviewView() {
        final TabModel model = getCurrentTabModel();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < model.getCount(); i++) titles.add(model.getTabAt(i).getTitle());
        if (mOverviewList == null) {
            mOverviewList = new ListView(this);
            mOverviewList.setOnItemClickListener((parent, view, position, id) -> {
                getCurrentTabModel().setIndex(position, TabModel.TabSelectionType.FROM_USER);
                getLayoutManager().hideOverview();
            });
        }
        mOverviewList.setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        return mOverviewList;
    }

    @Override
    public void onOverviewModeStartedShowing(boolean showToolbar) {
        updateContentView();
    }

    @Override
    public void onOverviewModeFinishedShowing() {}

    @Override
    public void onOverviewModeStartedHiding(boolean showToolbar, boolean delayAnimation) {
        updateContentView();
    }

    @Override
    public void onOverviewModeFinishedHiding() {}
}
