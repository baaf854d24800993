package com.appnext.core;

import java.util.HashMap;

/**
 * Settings of an ad format, by key, falling back to the format's defaults.
 */
public abstract class SettingsManager {

    /** Minutes a loaded ad list stays fresh. */
    public static final String KEY_CACHING_TIME = "_cachingTime";

    private final HashMap<String, String> values = new HashMap<>();

    protected abstract HashMap<String, String> getDefaults();

    public String getValue(String key) {
        String value = values.get(key);
        return value != null ? value : getDefaults().get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }
}
