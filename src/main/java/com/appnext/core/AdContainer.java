package com.appnext.core;

import java.util.ArrayList;

/**
 * The ads loaded for one ad unit, when they were loaded, and the load state: STATE_NONE,
 * STATE_LOADING or STATE_LOADED.
 */
public class AdContainer {

    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;

    private ArrayList<?> ads;
    private long lastUpdate;
    private int state = STATE_NONE;

    public ArrayList<?> getAds() {
        return ads;
    }

    /**
     * @param updateTime false when only the order of the same ads changes, so the list keeps
     *                   its age.
     */
    public void setAds(ArrayList<?> ads, boolean updateTime) {
        this.ads = ads;
        if (updateTime) {
            lastUpdate = System.currentTimeMillis();
        }
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }
}
