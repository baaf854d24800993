package com.ralvonix.ewallet.sdk.fragment.login;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders spinner entries by their shown value (the operator or circle name), ignoring case.
 */
final class MapEntryComparator implements Comparator<Map.Entry<String, String>> {

    @Override
    public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
        return String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue()));
    }
}
