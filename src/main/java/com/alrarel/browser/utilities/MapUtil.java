/*
 * Converts between JSON text and Map<String, Object>. fromJson parses a string and hands the
 * object to fromJsonObject, which recurses into nested JSON objects. Null input or malformed JSON
 * gives an empty map instead of an exception.
 */
package com.alrarel.browser.utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.chromium.base.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {
    private static final String TAG = MapUtil.class.getSimpleName();

    public static String mapToJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    public static Map<String, Object> fromJson(String data) {
        if(data == null)
            return new HashMap<>();

        try {
            // Only the top level must be a JSON object; anything else throws JSONException and
            // yields an empty map.
            return fromJsonObject(new JSONObject(data));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return new HashMap<>();
        }
    }

    public static Map<String, Object> fromJsonObject(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        try {
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
                String key = iter.next();
                Object value = jsonObject.get(key);

                // Only nested objects become maps. JSONArray values and JSONObject.NULL are stored
                // unchanged.
                if(value instanceof JSONObject) {
                    value = fromJsonObject((JSONObject) value);
                }

                map.put(key, value);
            }
        } catch (JSONException e){
            Log.e(TAG, e.getMessage(), e);

        }

        return map;
    }
}
