package com.appnext.core;

import android.content.Context;

import com.appnext.core.callbacks.OnECPMLoaded;

/**
 * An ad unit of one placement: the request settings it loads with and how many ads it wants.
 * Each format says how it loads and shows, and which ids (vid, tid, auid) its requests carry.
 */
public abstract class Ad {

    private final Context context;
    private final String placementID;
    private AdRequest adRequest = new AdRequest();
    private int count = 1;

    protected Ad(Context context, String placementID) {
        this.context = context.getApplicationContext();
        this.placementID = placementID;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacementID() {
        return placementID;
    }

    public abstract void showAd();

    public abstract void loadAd();

    public abstract void getECPM(OnECPMLoaded listener);

    public abstract boolean isAdLoaded();

    public abstract String getVID();

    public abstract String getTID();

    public abstract String getAUID();

    protected void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    protected AdRequest getAdRequest() {
        return adRequest;
    }

    protected int getCount() {
        return count;
    }

    protected void setCount(int count) {
        this.count = count;
    }
}
