package com.appnext.appnextsdk.API;

import com.appnext.core.SettingsManager;

import java.util.HashMap;

/**
 * Settings of native ads: a loaded list stays fresh for 30 minutes.
 */
public class NativeAdsSettingsManager extends SettingsManager {

    private static NativeAdsSettingsManager instance;

    private final HashMap<String, String> defaults = new HashMap<>();

    private NativeAdsSettingsManager() {
        defaults.put(KEY_CACHING_TIME, "30");
    }

    public static synchronized NativeAdsSettingsManager getInstance() {
        if (instance == null) {
            instance = new NativeAdsSettingsManager();
        }
        return instance;
    }

    @Override
    protected HashMap<String, String> getDefaults() {
        return defaults;
    }
}
