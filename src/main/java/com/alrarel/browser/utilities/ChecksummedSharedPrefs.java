package com.alrarel.browser.utilities;

import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;

/**
 * SharedPreferences that store a checksum of each value beside it (key + ".checksum"). A value
 * whose checksum is missing or does not match, e.g. one edited by hand in the file, reads as
 * absent, so the caller's default is returned.
 */
public class ChecksummedSharedPrefs implements SharedPreferences {
    private static final String CHECKSUM_SUFFIX = ".checksum";

    private final SharedPreferences delegate;

    public ChecksummedSharedPrefs(SharedPreferences delegate) {
        this.delegate = delegate;
    }

    private static String checksumKey(String key) {
        return key + CHECKSUM_SUFFIX;
    }

    private static long checksum(String key, Object value) {
        if (value instanceof Set) {
            // Set order is not kept by the file, so the elements are summed in sorted order.
            value = new TreeSet<>((Set<?>) value).toString();
        }
        CRC32 crc = new CRC32();
        crc.update((key + '\u0000' + value).getBytes(Charset.forName("UTF-8")));
        return crc.getValue();
    }

    /** True when the value is there and its stored checksum matches it. */
    private boolean matches(String key, Object value) {
        return value != null && delegate.getLong(checksumKey(key), -1L) == checksum(key, value);
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : delegate.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.endsWith(CHECKSUM_SUFFIX) && matches(key, entry.getValue())) {
                result.put(key, entry.getValue());
            }
        }
        return result;
    }

    @Override
    public String getString(String key, String defValue) {
        String value = delegate.getString(key, null);
        return matches(key, value) ? value : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> values = delegate.getStringSet(key, null);
        return matches(key, values) ? values : defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        if (!delegate.contains(key)) {
            return defValue;
        }
        int value = delegate.getInt(key, defValue);
        return matches(key, value) ? value : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        if (!delegate.contains(key)) {
            return defValue;
        }
        long value = delegate.getLong(key, defValue);
        return matches(key, value) ? value : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        if (!delegate.contains(key)) {
            return defValue;
        }
        float value = delegate.getFloat(key, defValue);
        return matches(key, value) ? value : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        if (!delegate.contains(key)) {
            return defValue;
        }
        boolean value = delegate.getBoolean(key, defValue);
        return matches(key, value) ? value : defValue;
    }

    @Override
    public boolean contains(String key) {
        return matches(key, delegate.getAll().get(key));
    }

    @Override
    public Editor edit() {
        return new ChecksummedEditor(delegate.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** Writes each value together with its checksum. */
    private static class ChecksummedEditor implements Editor {
        private final Editor editor;

        private ChecksummedEditor(Editor editor) {
            this.editor = editor;
        }

        private Editor sum(String key, Object value) {
            if (value == null) {
                return remove(key);
            }
            editor.putLong(checksumKey(key), checksum(key, value));
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return sum(key, value);
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            editor.putStringSet(key, values);
            return sum(key, values);
        }

        @Override
        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return sum(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return sum(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return sum(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return sum(key, value);
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            editor.remove(checksumKey(key));
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
