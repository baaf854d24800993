package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.appnext.appnextsdk.API.AdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the ad list of an ad unit from the server and keeps it per ad unit in an AdContainer.
 * A fresh list (see isLoadedAndUpdated) is handed out again without a request. Each format
 * builds the request URL, filters the ads it can show, and is told of loads and errors.
 */
public abstract class AdsManager {

    private static final int TIMEOUT_MS = 15000;
    private static final int DEFAULT_CACHING_MINUTES = 30;

    private final HashMap<Ad, AdContainer> adContainers = new HashMap<>();
    private final HashMap<Ad, ArrayList<AdListener>> pendingListeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract String urlForAds(Context context, Ad ad, String placementID, ArrayList<Pair<String, String>> adPairs);

    protected abstract void customAdLoad(Context context, Ad ad, AdContainer adContainer) throws Exception;

    /**
     * @return false for an ad that must not be shown on this device.
     */
    protected abstract boolean adFilter(Context context, BaseAd ad);

    protected abstract void onError(Ad ad, String error, String placementID);

    protected abstract boolean isLoadedAndUpdated(Ad ad);

    protected abstract boolean hasAdToShow(Context context, Ad ad, ArrayList<?> ads);

    protected abstract <T> void onLoad(String placementID, Ad ad, T ads);

    protected abstract SettingsManager getSettingsManager(Ad ad);

    protected abstract void clearShownList(String placementID);

    protected HashMap<Ad, AdContainer> getAdContainer() {
        return adContainers;
    }

    /**
     * Minutes a loaded list of this ad unit stays fresh.
     */
    protected int getTimeout(Ad ad) {
        try {
            return Integer.parseInt(getSettingsManager(ad).getValue(SettingsManager.KEY_CACHING_TIME));
        } catch (RuntimeException e) {
            return DEFAULT_CACHING_MINUTES;
        }
    }

    /**
     * Hands the ad unit's list to the listener: the fresh one kept, else after a load. Calls made
     * while a load runs wait for it. The listener may be null.
     */
    public void getAdList(final Context context, final Ad ad, final String placementID, final AdListener listener) {
        final AdContainer container;
        synchronized (adContainers) {
            if (isLoadedAndUpdated(ad)) {
                deliver(adContainers.get(ad).getAds(), null, listener);
                return;
            }
            AdContainer existing = adContainers.get(ad);
            if (existing == null) {
                existing = new AdContainer();
                adContainers.put(ad, existing);
            }
            container = existing;
            ArrayList<AdListener> listeners = pendingListeners.get(ad);
            if (listeners == null) {
                listeners = new ArrayList<>();
                pendingListeners.put(ad, listeners);
            }
            if (listener != null) {
                listeners.add(listener);
            }
            if (container.getState() == AdContainer.STATE_LOADING) {
                return;
            }
            container.setState(AdContainer.STATE_LOADING);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(context.getApplicationContext(), ad, placementID, container);
            }
        }).start();
    }

    private void load(Context context, Ad ad, String placementID, AdContainer container) {
        ArrayList<AdListener> listeners;
        try {
            String url = urlForAds(context, ad, placementID, new ArrayList<Pair<String, String>>());
            ArrayList<AppnextAd> ads = new ArrayList<>();
            JSONArray apps = new JSONObject(download(url)).optJSONArray("apps");
            for (int i = 0; apps != null && i < apps.length(); i++) {
                AppnextAd appnextAd = AppnextAd.fromJson(apps.getJSONObject(i));
                if (adFilter(context, appnextAd)) {
                    ads.add(appnextAd);
                }
            }
            if (ads.isEmpty()) {
                throw new IOException("No ads");
            }
            // every ad was shown already: start the round again
            if (!hasAdToShow(context, ad, ads)) {
                clearShownList(placementID);
            }
            synchronized (adContainers) {
                container.setAds(ads, true);
                customAdLoad(context, ad, container);
                container.setState(AdContainer.STATE_LOADED);
                listeners = pendingListeners.remove(ad);
            }
            onLoad(placementID, ad, container.getAds());
            for (AdListener listener : listeners) {
                deliver(container.getAds(), null, listener);
            }
        } catch (Exception e) {
            AppnextHelperClass.printStackTrace(e);
            String error = e.getMessage() == null ? e.toString() : e.getMessage();
            synchronized (adContainers) {
                container.setState(AdContainer.STATE_NONE);
                listeners = pendingListeners.remove(ad);
            }
            onError(ad, error, placementID);
            for (AdListener listener : listeners) {
                deliver(null, error, listener);
            }
        }
    }

    private void deliver(final ArrayList<?> ads, final String error, final AdListener listener) {
        if (listener == null) {
            return;
        }
        final ArrayList<AppnextAd> copy = ads == null ? null : new ArrayList<AppnextAd>();
        if (ads != null) {
            for (Object ad : ads) {
                copy.add((AppnextAd) ad);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (copy != null) {
                    listener.onAdLoaded(copy);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
