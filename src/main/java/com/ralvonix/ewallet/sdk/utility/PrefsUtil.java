package com.ralvonix.ewallet.sdk.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Cached after the first call, so later calls return the same instance whatever context they
     * pass.
     */
    static private SharedPreferences preferences = null;

    public static SharedPreferences getPreferences(final Context context) {
        // The application context keeps the cached preferences from holding a reference to an
        // Activity.
        Context appContext = context.getApplicationContext();
        if (preferences == null) {
            preferences = appContext.getSharedPreferences("com.ralvonix.ewallet.sdk", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Remove the specified list of key from {@code SharedPreferences}.
     *
     * @param context The context.
     * @param keys    The list of keys.
     */
    public static void removeKeys(final Context context, final String... keys) {
        // All removals share one editor and one apply, so they take effect together. An empty key
        // list applies no change.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Puts a string in preferences.
     *
     * @param context The context.
     * @param key     The key.
     * @param value   The string value.
     */
    public static void putString(final Context context,
                                 final String key,
                                 final String value) {
        // apply writes to disk in the background, but updates the in-memory values first. A read
        // right after this call already sees the new value; the same holds for every put method
        // here.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Get a string from preferences.
     *
     * @param context The context.
     * @param key     The key.
     *
     * @return The string or null if not found.
     */
    public static String getString(final Context context, final String key) {
        // Unlike the other getters, a null context yields null here. Elsewhere it throws
        // NullPointerException when the application context is looked up.
        String value = null;
        if (context != null) {
            value = getStringOrDefault(context, key, null);
        }
        return value;
    }

    /**
     * Get a string from preferences or return a default value if not found.
     *
     * @param context The context.
     * @param key     The key.
     * @param defvalue The default value to return if the key is not found in preferences.
     *
     * @return The string or {@code defvalue} if not found.
     */
    public static String getStringOrDefault(final Context context,
                                            final String key,
                                            final String defvalue) {
        // defvalue may be null, which is how getString reports a missing key.
        return getPreferences(context).getString(key, defvalue);
    }

    /**
     * Puts an int value in preferences.
     *
     * @param context The context.
     * @param key     The key.
     * @param value   The int value.
     */
    public static void putInt(final Context context, final String key, final int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Get an int from preferences or return a default value if not found.
     *
     * @param context   The context.
     * @param key       The key.
     * @param defvalue  The default value to return if the key is not found in preferences.
     *
     * @return  The int or {@code defvalue} if not found.
     */
    public static int getInt(final Context context, final String key, final int defvalue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type;
        // this applies to every typed getter here.
        return getPreferences(context).getInt(key, defvalue);
    }

    /**
     * Puts a {@code long} value in preferences.
     *
     * @param context The context.
     * @param key     The key.
     * @param value   The long value.
     */
    public static void putLong(final Context context, final String key, final long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Get a {@code long} from preferences or return a default value if not found.
     *
     * @param context The context.
     * @param key     The key.
     *
     * @return The long value or <b>-1</b> if not found.
     */
    public static long getLong(final Context context, final String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getLongOrDefault(context, key, -1);
    }

    /**
     * Get a {@code long} from preferences or return a default value if not found.
     *
     * @param context   The context.
     * @param key       The key.
     * @param defvalue  The default value to return if the key is not found in preferences.
     *
     * @return The long or {@code defvalue} if not found.
     */
    public static long getLongOrDefault(final Context context,
                                        final String key,
                                        final long defvalue) {
        return getPreferences(context).getLong(key, defvalue);
    }

    /**
     * Puts a boolean value in preferences.
     *
     * @param context The context.
     * @param key     The key.
     * @param value   The boolean value.
     */
    public static void putBoolean(final Context context, final String key, final boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Get a boolean from preferences or return a default value if not found.
     *
     * @param context The context.
     * @param key     The key.
     *
     * @return  The boolean or <b>false</b> if not found.
     */
    public static boolean getBoolean(final Context context, final String key) {
        // A stored false reads the same as a missing key.
        return getBooleanOrDefault(context, key,false);
    }

    /**
     * Get a boolean from preferences or return a default value if not found.
     *
     * @param context   The context.
     * @param key       The key.
     * @param defvalue  The default value to return if the key is not found in preferences.
     *
     * @return The boolean or {@code defvalue} if not found.
     */
    public static boolean getBooleanOrDefault(final Context context,
                                              final String key,
                                              final boolean defvalue) {
        return getPreferences(context).getBoolean(key, defvalue);
    }
}
