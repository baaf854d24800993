/*
 * Shows the browser's About settings screen. It inflates the about preferences from XML, records a
 * settings counter event, then fills in the summaries of the version, OS version and legal rows.
 * The OS version comes from the about strings of PrefServiceBridge. The legal summary is formatted
 * with the current calendar year, so it stays current without a resource edit.
 */
package com.alrarel.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.alrarel.browser.AlraRelBrowserVersionInfo;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import java.util.Calendar;

import org.chromium.chrome.R;
import org.chromium.chrome.browser.preferences.PrefServiceBridge;

public class AboutAlraRelBrowserPreferences extends PreferenceFragment {

	private static final String TAG = AboutAlraRelBrowserPreferences.class.getSimpleName();
	
	//preference keys
	private static final String PREF_APPLICATION_VERSION = "application_version";
	private static final String PREF_OS_VERSION = "os_version";
	private static final String PREF_LEGAL_INFORMATION = "legal_information";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PrefServiceBridge prefServiceBridge;

		getActivity().setTitle(R.string.prefs_about_chrome);
		// This must run before the findPreference calls below, which look up rows from this
		// inflated XML by key.
		addPreferencesFromResource(R.xml.about_chrome_preferences);

    	CounterClient.count(TrackingStrings.SETTINGS, TrackingStrings.ABOUT_BROWSER);

		prefServiceBridge = PrefServiceBridge.getInstance();

		PrefServiceBridge.AboutVersionStrings aboutVersionStrings = prefServiceBridge.getAboutVersionStrings();
			
		Preference applicationVersion = findPreference(PREF_APPLICATION_VERSION);
		applicationVersion.setSummary(AlraRelBrowserVersionInfo.getFullProductVersion());
			
		Preference osVersion = findPreference(PREF_OS_VERSION);
		osVersion.setSummary(aboutVersionStrings.getOSVersion());
		
		Preference preference = findPreference(PREF_LEGAL_INFORMATION);
		// The year comes from the device clock in the default time zone, so a wrong device clock
		// shows a wrong year in the legal summary.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		preference.setSummary(getString(R.string.legal_information_summary, currentYear));
	}
}
