// Stand-in for Chromium's org.chromium.base.ApplicationStatus (Chromium is the browser host this
// app is built on and is not in the tree): tracks the state of each activity of the application.
package org.chromium.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public class ApplicationStatus {
    public static final int CREATED = 1;
    public static final int STARTED = 2;
    public static final int RESUMED = 3;
    public static final int PAUSED = 4;
    public static final int STOPPED = 5;
    public static final int DESTROYED = 6;

    private static final Map<Activity, Integer> sActivityStates = new WeakHashMap<>();
    private static boolean sInitialized;

    private ApplicationStatus() {}

    /** Starts tracking the activities of the given application; later calls do nothing. */
    public static synchronized void initialize(Application application) {
        if (sInitialized) return;
        sInitialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setState(activity, CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                setState(activity, STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setState(activity, RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                setState(activity, PAUSED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                setState(activity, STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                setState(activity, DESTROYED);
            }
        });
    }

    private static synchronized void setState(Activity activity, int state) {
        sActivityStates.put(activity, state);
    }

    /** The last state seen for the activity, or DESTROYED if it is not tracked. */
    public static synchronized int getStateForActivity(Activity activity) {
        Integer state = sActivityStates.get(activity);
        return state == null ? DESTROYED : state;
    }
}
