/*
 * Static front for one app-private preferences file. The first getInstance call wraps it in
 * ChecksummedSharedPrefs and keeps it for later calls. Every write uses apply, which changes the
 * in-memory values at once and writes them to disk in the background. The getters supply defaults
 * when a key is missing: -1 for int and long, NaN for float, false for boolean, 0 for counts and
 * null for strings and sets.
 */
package com.alrarel.browser.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.chromium.base.ContextUtils;

public class SharedPrefs {
    /** NAME OF THE SHARED PREFERENCES FILE */
    private static final String sharedPreferenceNamespace = "com.alrarel.browser:chromcent_prefs";

    /** DO NOT USE OUTSIDE OF TESTS */
    public static void setInstance(SharedPreferences sharedPrefs) {
        // The argument must really be a ChecksummedSharedPrefs, or the cast throws
        // ClassCastException.
        sharedPreferences = (ChecksummedSharedPrefs) sharedPrefs;
    }

    /** Singleton */
    private static volatile ChecksummedSharedPrefs sharedPreferences;

    /**
     * Double-checked creation on first use; it needs the application context to be set already.
     */
    public static SharedPreferences getInstance() {
        if (sharedPreferences == null) {
            synchronized (SharedPrefs.class) {
                if (sharedPreferences == null) {
                    SharedPreferences sharedPrefs = ContextUtils.getApplicationContext()
                        .getSharedPreferences(sharedPreferenceNamespace, Context.MODE_PRIVATE);

                    sharedPreferences = new ChecksummedSharedPrefs(sharedPrefs);
                }
            }
        }

        return sharedPreferences;
    }

    public static boolean contains(String key) {
        return getInstance().contains(key);
    }

    /**
     * All the keys go through one editor and a single apply.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = getInstance().edit();
        for (String key : keys) editor.remove(key);
        editor.apply();
    }

    public static void putString(String key, String value) {
        // A null, empty or whitespace-only value removes the key instead, so getString then
        // returns its default.
        if (StringUtils.isBlank(value)) {
            SharedPrefs.remove(key);
        } else {
            getInstance().edit().putString(key, value).apply();
        }
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getInstance().getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getInstance().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, -1);
    }

    public static int getInt(String key, int defaultValue) {
        return getInstance().getInt(key, defaultValue);
    }

    /**
     * A missing key starts at 0 through getCount, so the first increment stores 1.
     */
    public static void incrementCount(String key) {
        putLong(key, getCount(key) + 1);
    }

    public static long getCount(String key) {
        return getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        getInstance().edit().putLong(key, value).apply();
    }

    /**
     * The -1 default lets callers tell a missing key apart from a stored value, as SessionUtil
     * does for the foreground end time.
     */
    public static long getLong(String key) {
        return getLong(key, -1);
    }

    public static long getLong(String key, long defaultValue) {
        return getInstance().getLong(key, defaultValue);
    }

    public static float getFloat(String key) {
        return getFloat(key, Float.NaN);
    }

    public static float getFloat(String key, float defaultValue) {
        return getInstance().getFloat(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        getInstance().edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getInstance().edit().putBoolean(key, value).apply();
    }

    public static void putStringSet(String key, Set<String> stringSet) {
        getInstance().edit().putStringSet(key, stringSet).apply();
    }

    public static Set<String> getStringSet(String key) {
        return getStringSet(key, null);
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getInstance().getStringSet(key, defaultValue);
    }

    /** DO NOT USE EXCEPT IN TESTS */
    public static void flushAll() {
        // Clears every key in this preferences file.
        getInstance().edit().clear().apply();
    }

}
