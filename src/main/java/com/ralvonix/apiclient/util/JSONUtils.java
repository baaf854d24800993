/*
 * Converts Java maps, collections and arrays into org.json objects and arrays. mapToJSON uses the
 * platform JSONObject(Map) constructor on KitKat and later, falls back to the recursive
 * jsonFromMap on older versions, and then passes the result through removeNulls. wrapJsonObject is
 * the per-value converter that jsonFromMap, jsonFromArray and jsonFromCollection call for each
 * element, and it recurses into nested containers.
 */
package com.ralvonix.apiclient.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

  private static final String TAG = JSONUtils.class.getSimpleName();

  /**
   * Builds a new object holding each key whose get succeeds. An object with no keys is returned
   * itself rather than as a copy.
   */
  public static JSONObject removeNulls(JSONObject json) {
    JSONArray keys = json.names();
    if (keys == null || keys.length() == 0)
      return json;
    JSONObject obj = new JSONObject();
    for (int i = 0; i < keys.length(); i++) {
      try {
        String key = keys.getString(i);
        obj.put(key, json.get(key));
      } catch (JSONException ignored) {
      }
    }
    return obj;
  }

  public static JSONObject mapToJSON(Map map){
    JSONObject json;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      json = new JSONObject(map);
    } else {
      try {
        json = jsonFromMap(map);
      } catch (JSONException e) {
        Log.e(TAG, e.getMessage(), e);
        // On older versions, a conversion failure yields an empty object rather than an exception.
        json = new JSONObject();
      }
    }
    return removeNulls(json);
  }

  public static JSONObject jsonFromMap(Map map) throws JSONException {
    JSONObject result = new JSONObject();
    for (Object e : map.entrySet()) {
      Map.Entry entry = (Map.Entry) e;
      // A non-String key throws ClassCastException and a null key throws NullPointerException.
      // Neither is a JSONException, so the catch in mapToJSON does not handle them.
      String key = (String) entry.getKey();
      if (key == null) {
        throw new NullPointerException("key == null");
      }
      // When wrapJsonObject returns null, put removes the key, so values that cannot be converted
      // are dropped from the object.
      result.put(key, wrapJsonObject(entry.getValue()));
    }

    return result;
    }

  public static Object wrapJsonObject(Object obj) {
    if (obj == null) {
      obj = JSONObject.NULL;
    } else {
      // JSON types and JSONObject.NULL pass through unchanged. Boxed primitives and Strings fall
      // through every branch below and are also kept as they are.
      if (!(obj instanceof JSONArray) && !(obj instanceof JSONObject) && !obj.equals(JSONObject.NULL)) {
        try {
          if (obj instanceof Collection) {
            obj = jsonFromCollection((Collection) obj);
          } else if (obj.getClass().isArray()) {
            obj = jsonFromArray(obj);
          } else if (obj instanceof Map) {
            obj = jsonFromMap((Map) obj);
          } else if (!(obj instanceof Boolean) && !(obj instanceof Byte) && !(obj instanceof Character) && !(obj instanceof Double) && !(obj instanceof Float) && !(obj instanceof Integer) && !(obj instanceof Long) && !(obj instanceof Short) && !(obj instanceof String)) {
            // Other types from java.* packages become their toString form; for example, a
            // BigDecimal of 1.50 becomes "1.50". Any other class becomes null.
            if (!obj.getClass().getPackage().getName().startsWith("java.")) {
              obj = null;
            } else {
              obj = obj.toString();
            }
          }
        } catch (Exception e) {
          // Any exception while converting nested content makes the whole value null instead of
          // propagating.
          obj = null;
        }
      }
    }
    return obj;
  }

  public static JSONArray jsonFromArray(Object array) throws JSONException {
    if (!array.getClass().isArray()) {
      throw new JSONException("Not a primitive array: " + array.getClass());
    } else {
      // Array.get boxes primitive elements, so an int[] of {1, 2} becomes [1,2].
      int length = Array.getLength(array);
      JSONArray jsonArray = new JSONArray();
      for(int i = 0; i < length; ++i) {
        jsonArray.put(wrapJsonObject(Array.get(array, i)));
      }

      return jsonArray;
    }
  }

  public static JSONArray jsonFromCollection(Collection<?> collection) throws JSONException {
    if (!Collection.class.isAssignableFrom(collection.getClass())) {
      throw new JSONException("Not a collection: " + collection.getClass());
    } else {
      JSONArray jsonArray = new JSONArray();
      int i = 0;

      for (Object val : collection) {
        // Putting at the running index i appends the elements in iteration order.
        jsonArray.put(i, wrapJsonObject(val));
        ++i;
      }

      return jsonArray;
    }
  }

}
