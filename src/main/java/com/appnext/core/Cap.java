/*
 * Records, per placement, when each banner id was last watched, and reports whether that was
 * within the last `time` hours (24 by default). Each placement gets its own private
 * SharedPreferences file, cached in a map under the placement id. `init` must run for a placement
 * before the other methods are called with it as `auid`, since they look up the cached file by
 * that key. One shared instance comes from `getInstance`.
 */
package com.appnext.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Cap {

    private static Cap instance = null;
    private int time = 24;
    private HashMap<String, SharedPreferences> preferences = new HashMap<String, SharedPreferences>();

    private Cap() {
    }

    public void init(final Context c, final String placementID) {
        synchronized (preferences) {
            if (!preferences.containsKey(placementID)) {
                // Put at once, so a call right after init finds them; Android reads the file in
                // the background and a read waits for it.
                preferences.put(placementID, c.getSharedPreferences("apnxt_cap" + placementID, Context.MODE_PRIVATE));
            }
        }
    }

    /**
     * Returns the file cached by `init` for this key, or null if `init` never ran for it.
     */
    private SharedPreferences prefs(String auid) {
        synchronized (preferences) {
            return preferences.get(auid);
        }
    }

    public static Cap getInstance() {
        if (instance == null)
            instance = new Cap();
        return instance;
    }


    public void setBannerWatched(String id, String auid) {
        prefs(auid).edit().putLong(id, System.currentTimeMillis()).apply();
    }

    /**
     * Returns false if the id was never stored. Example: with time 24 the window is 86,400,000 ms,
     * so a banner stored 23 hours ago counts as watched and one stored 25 hours ago does not.
     */
    public boolean isBannerWatched(String id, String auid) {
        long last = prefs(auid).getLong(id, -1);
        if (last == -1)
            return false;
        // time is in hours
        return System.currentTimeMillis() - 3600000 * time <= last;
    }

    public void clean(String auid) {
        prefs(auid).edit().clear().apply();
    }

    public void setTime(int time) {
        this.time = time;
    }
}
