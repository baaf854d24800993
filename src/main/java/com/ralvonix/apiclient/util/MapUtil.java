/*
 * Reads a value of an expected type from an untyped map. It returns the default when the map is
 * null, the key is missing, or the value does not cast to item_class.
 */
package com.ralvonix.apiclient.util;

import java.util.Map;

public class MapUtil {

  public static <T> T getResponseDataItem(Map map, Class<T> item_class, String item_key) {

    return getResponseDataItem(map, item_class, item_key, null);
  }

  public static <T> T getResponseDataItem(Map map,
                                          Class<T> item_class,
                                          String item_key,
                                          T default_value) {
    T value_T = default_value;

    if (map != null && map.containsKey(item_key)) {
      try {
        // A key mapped to null casts to null, so null is returned rather than the default.
        value_T = item_class.cast(map.get(item_key));
      } catch (ClassCastException exception) { }
    }

    return value_T;
  }
}
