/*
 * Small static helpers: a null check across varargs, and string rendering of maps and Bundles for
 * logs. bundleToString walks nested Bundles recursively into a shared builder.
 */
package com.alrarel.browser.utilities;

import android.os.Bundle;

import java.util.Map;

public class ObjectUtil {

    /**
     * Stops at the first null and returns true. With no arguments it returns false.
     */
    public static boolean anyNull(Object... objects){
        boolean isNull = false;
        for (Object object : objects) {
            if (object == null) {
                isNull = true;
                break;
            }
        }
        return isNull;
    }

    public static String mapToString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append(": ");
            sb.append(entry.getValue());
            // Every entry is followed by ", ", so the output ends with a trailing separator, and
            // an empty map gives "".
            sb.append(", ");
        }
        return sb.toString();
    }

    public static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        bundleToString(bundle, sb);

        return sb.toString();
    }

    private static void bundleToString(Bundle bundle, StringBuilder sb) {
        for(String key : bundle.keySet()) {
            sb.append(key);
            sb.append(": ");
            Object value = bundle.get(key);
            // Nested Bundles are wrapped in braces. For example, key a=1 plus key b holding a
            // Bundle with c=2 renders as "a: 1, b: {c: 2, }, ". Key order follows keySet.
            if(value != null && Bundle.class.isAssignableFrom(value.getClass())) {
                sb.append("{");
                bundleToString((Bundle) value, sb);
                sb.append("}");
            } else {
                sb.append(value);
            }
            sb.append(", ");
        }
    }
}
