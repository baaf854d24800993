/*
 * Application subclass that brings up Chromium's ApplicationStatus in its constructor and
 * registers itself for activity lifecycle callbacks in onCreate. Each activity start updates the
 * session tracker and applies the night-mode overlay. Each activity stop updates the session
 * tracker and then asks the browsing, ad and search event managers to send in the background.
 * finishNativeInitialization runs the two initializers, which throw unless the native library is
 * already loaded. Static helpers read this package's first install time and turn it into whole
 * days since install.
 */
package com.alrarel.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.alrarel.browser.managers.profiling.BrowsingEventsManager;
import com.alrarel.browser.managers.profiling.SearchEventsManager;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.Timestamp;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ApplicationStatus;
import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.ChromeApplication;

public class AlraRelBrowserApplication extends ChromeApplication implements
        Application.ActivityLifecycleCallbacks {

    private static final String TAG = AlraRelBrowserApplication.class.getSimpleName();

    /**
     * Both initializers throw a RuntimeException if the native library loader is not yet
     * initialized, so this must run after native loading. Each keeps its own atomic flag, so
     * repeat calls only log.
     */
    public final void finishNativeInitialization() {
        AlraRelBrowserInitializer.initialize(this);
        AlraRelBrowserDebugInitializer.initialize(this);
    }

    public AlraRelBrowserApplication() {
        // Done in the constructor so ApplicationStatus is set up before onCreate and before any
        // activity callback can arrive.
        ApplicationStatus.initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here means the callbacks below fire for the activities of this process.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SessionUtil.getInstance().onActivityStarted(activity);
        NightModeHelper.injectNightModeOverlayForActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The session tracker is told about the stop before the three event managers are asked to
        // send in the background.
        SessionUtil.getInstance().onActivityStopped(activity);

        BrowsingEventsManager.getInstance().sendEventInBackground(true);
        AdEventsManager.getInstance().sendEventInBackground(true);
        SearchEventsManager.getInstance().sendEventInBackground(true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){}

    @Override
    public void onActivityDestroyed(Activity activity){}

    /**
     * Reads the first install time in epoch milliseconds from PackageManager for this app's own
     * package name, and returns -1 if the package cannot be found.
     */
    public static long getAppFirstInstallTime() {
        long firstInstallTime;

        try {
            Context context = ContextUtils.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;

            Log.d(TAG, "getAppFirstInstallTime: " + Timestamp.getLocalDateFromTimestamp(firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = -1;
        }

        return firstInstallTime;
    }

    /**
     * Whole days are truncated by TimeUnit.toDays, so 36 hours (129,600,000 ms) gives 1. A -1
     * install time skips the calculation and returns 0, the same result as a same-day install.
     */
    public static long daysSinceInstall(){
        long timeSinceInstall = 0;
        long firstInstallTime = getAppFirstInstallTime();

        if (firstInstallTime >= 0) {
            long currentSystemMilliseconds = Calendar.getInstance().getTimeInMillis();
            timeSinceInstall = TimeUnit.MILLISECONDS.toDays(currentSystemMilliseconds - firstInstallTime);

            Log.d(TAG, "daysSinceInstall: " + timeSinceInstall);
        }

        return timeSinceInstall;
    }
}
