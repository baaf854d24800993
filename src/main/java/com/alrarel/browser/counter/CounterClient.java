/*
 * Sends counter events to ApiClient.count as arrays of string keys. The count variants put the
 * BROWSER value first, while the countExact variants send the keys as given. CounterValue
 * arguments are turned into strings through value(). The key array is logged when debug is set,
 * and every public entry passes true. The timestamp variants pad the keys to five slots before
 * delegating.
 */
package com.alrarel.browser.counter;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.utilities.ApiClient;

import java.util.Arrays;

import org.chromium.base.Log;

public class CounterClient {

    private static final boolean DEFAULT_DEBUG = true;

    public static final CounterValue DEFAULT_KEY_1 = TrackingStrings.BROWSER;

    private static final String TAG = CounterClient.class.getSimpleName();

    public static void count(CounterValue... keys) {
        handle(DEFAULT_DEBUG, true, keys);
    }

    public static void count(String... keys) {
        handle(DEFAULT_DEBUG, true, keys);
    }

    public static void countExact(CounterValue... keys) {
        handle(DEFAULT_DEBUG, false, keys);
    }

    public static void countExact(String... keys) {
        handle(DEFAULT_DEBUG, false, keys);
    }

    private static void handle(boolean debug, boolean keyPrefix, CounterValue... keys) {
        handle(debug, keyPrefix, counterValuesToStrings(keys));
    }

    /**
     * Null or empty keys send nothing. The offset resultKeys.length - keys.length is 1 when
     * prefixed and 0 otherwise, so count("a","b") sends [BROWSER value, "a", "b"].
     */
    private static void handle(boolean debug, boolean keyPrefix, String... keys) {
        if (keys == null || keys.length == 0) return;

        int resultKeysLength = keyPrefix ? keys.length + 1 : keys.length;
        String[] resultKeys = new String[resultKeysLength];
        if (keyPrefix) {
            resultKeys[0] = DEFAULT_KEY_1.value();
        }
        for (int i = 0; i < keys.length; i++) {
            resultKeys[i + (resultKeys.length - keys.length)] = keys[i];
        }
        if (debug) Log.d(TAG, Arrays.toString(resultKeys));

        ApiClient.count(resultKeys);
    }

    /**
     * Returns null for null or empty input, which handle then drops.
     */
    public static String[] counterValuesToStrings(CounterValue... keys) {
        String[] result = null;
        if (keys != null && keys.length != 0) {
            result = new String[keys.length];
            for (int i = 0; i < keys.length; i++) result[i] = keys[i].value();
        }
        return result;
    }

    /**
     * Example: ("a","b") becomes ["a","b","","",time]. With five or more keys only the first five
     * are kept and no timestamp is added.
     */
    public static void countAddTimestamp(String... keys) {
        int length = keys.length;
        String[] newKeys = new String[5];
        for (int i = 0; i < newKeys.length; i ++) {
            if (i < length) {
                newKeys[i] = keys[i];
            } else {
                newKeys[i] = (i == newKeys.length -1) ?
                        String.valueOf(Clock.getInstance().getTime()) :
                        "";
            }
        }
        count(newKeys);
    }

    /**
     * Pads the same way as countAddTimestamp but sends through countExact, so there is no BROWSER
     * prefix.
     */
    public static void countExactAddTimestamp(String... keys) {
        int length = keys.length;
        String[] newKeys = new String[5];
        for (int i = 0; i < newKeys.length; i ++) {
            if (i < length) {
                newKeys[i] = keys[i];
            } else {
                newKeys[i] = (i == newKeys.length -1) ?
                        String.valueOf(Clock.getInstance().getTime()) :
                        "";
            }
        }
        countExact(newKeys);
    }
}
