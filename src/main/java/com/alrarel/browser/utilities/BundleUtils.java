package com.alrarel.browser.utilities;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BundleUtils {

    /**
     * Copies each key of the bundle with its value; a null bundle gives an empty map.
     */
    public static Map<String, Object> toMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }
}
