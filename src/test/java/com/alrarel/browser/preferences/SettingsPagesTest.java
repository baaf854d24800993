package com.alrarel.browser.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;

import com.alrarel.browser.AlraRelBrowserVersionInfo;
import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.managers.ExperimentManager;

import org.chromium.chrome.browser.preferences.Preferences;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The app's settings pages, opened in the host's settings activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    @Rule
    public final AppUnderTest test = new AppUnderTest();

    /** Opens a settings page as the host's settings activity does. */
    static PreferenceFragment open(Class<? extends PreferenceFragment> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class)
                .putExtra(Preferences.EXTRA_SHOW_FRAGMENT, page.getName());
        Preferences activity = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aboutPageShowsVersionAndThisYearsLegalNotice() {
        PreferenceFragment about = open(AboutAlraRelBrowserPreferences.class);
        assertEquals(AlraRelBrowserVersionInfo.getFullProductVersion(),
                about.findPreference("application_version").getSummary());
        assertTrue(about.findPreference("legal_information").getSummary().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    @Test
    public void adDebugPageRefreshesExperiments() throws Exception {
        test.server.setExperiment("push_settings_experiment", 4, 3, null);
        AdDebugPreferences page = (AdDebugPreferences) open(AdDebugPreferences.class);
        assertTrue(page.onPreferenceClick(page.findPreference("refresh_experiments")));
        long end = System.currentTimeMillis() + 10000;
        // Waits for the refresh's closing toast too, so its post can't reach a later test.
        while (ExperimentManager.getExperimentVariant("push_settings_experiment", false) != 3
                || ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("experiments not refreshed", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
