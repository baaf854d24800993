// Stand-in for Chromium's org.chromium.chrome.browser.document.ChromeLauncherActivity (Chromium is
// the browser host this app is built on and is not in the tree): the launcher. It runs the app's
// start-up step, then opens the first-run activity until first run is done, else the tabbed
// browser, handing on the intent it was started with. Both are found among the app's activities
// (the first subclass of FirstRunActivity / ChromeTabbedActivity the manifest lists). An intent for
// the second browser window (IntentHandler.EXTRA_WINDOW_ID 2) opens the manifest's subclass of
// that tabbed activity, the app's second-window activity.
package org.chromium.chrome.browser.document;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.chromium.base.ThreadUtils;
import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.chromium.chrome.browser.HostCalls;
import org.chromium.chrome.browser.IntentHandler;
import org.chromium.chrome.browser.firstrun.FirstRunActivity;
import org.chromium.chrome.browser.firstrun.FirstRunStatus;

public class ChromeLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostCalls.initForApplicationStart(getApplication(),
                () -> ThreadUtils.runOnUiThread(this::dispatch));
    }

    private void dispatch() {
        Class<?> target = findActivity(FirstRunStatus.getFirstRunFlowComplete()
                ? ChromeTabbedActivity.class : FirstRunActivity.class, null);
        if (target != null && ChromeTabbedActivity.class.isAssignableFrom(target)
                && getIntent().getIntExtra(IntentHandler.EXTRA_WINDOW_ID, 1) == 2) {
            Class<?> second = findActivity(target, target);
            if (second != null) target = second;
        }
        if (target != null) {
            Intent intent = new Intent(getIntent());
            intent.setClass(this, target);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /** The first activity the manifest lists that is a base, other than skip. */
    private Class<?> findActivity(Class<?> base, Class<?> skip) {
        try {
            ActivityInfo[] activities = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities == null) return null;
            for (ActivityInfo info : activities) {
                try {
                    Class<?> c = Class.forName(info.name);
                    if (base.isAssignableFrom(c) && c != skip) return c;
                } catch (ClassNotFoundException e) {
                    // Not in the build; look further.
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        return null;
    }
}
