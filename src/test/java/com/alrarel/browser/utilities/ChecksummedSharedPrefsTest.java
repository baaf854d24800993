package com.alrarel.browser.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's preferences (SharedPrefs) read back what was written through them, and ignore a value
 * changed in the file behind their back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecksummedSharedPrefsTest {
    private SharedPreferences file;
    private ChecksummedSharedPrefs prefs;

    @Before
    public void setUp() {
        file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("checksummed_test", Context.MODE_PRIVATE);
        prefs = new ChecksummedSharedPrefs(file);
    }

    @Test
    public void valuesWrittenThroughItReadBack() {
        prefs.edit().putString("s", "text").putInt("i", 7).putLong("l", 1700000000000L)
                .putFloat("f", 1.5f).putBoolean("b", true)
                .putStringSet("set", new HashSet<>(Arrays.asList("b", "a"))).apply();

        assertEquals("text", prefs.getString("s", null));
        assertEquals(7, prefs.getInt("i", -1));
        assertEquals(1700000000000L, prefs.getLong("l", -1));
        assertEquals(1.5f, prefs.getFloat("f", 0f), 0f);
        assertTrue(prefs.getBoolean("b", false));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs.getStringSet("set", null));
        assertTrue(prefs.contains("i"));
        // the checksums stay out of sight
        assertEquals(6, prefs.getAll().size());
    }

    @Test
    public void valueChangedOrAddedBehindItsBackReadsAsAbsent() {
        prefs.edit().putInt("points", 10).putString("user", "u1").apply();
        file.edit().putInt("points", 100000).putString("planted", "x").apply();

        assertEquals(-1, prefs.getInt("points", -1));
        assertEquals("d", prefs.getString("planted", "d"));
        assertFalse(prefs.contains("points"));
        assertEquals("u1", prefs.getString("user", null));
        assertEquals(1, prefs.getAll().size());

        // removing a key removes its checksum too, so a value planted later is not trusted either
        prefs.edit().remove("user").apply();
        file.edit().putString("user", "u1").apply();
        assertEquals("d", prefs.getString("user", "d"));
    }
}
