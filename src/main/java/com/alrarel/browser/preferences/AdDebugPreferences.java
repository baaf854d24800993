/*
 * Provides an ad debugging settings screen with three refresh actions and a switch for ad debug
 * toasts. Each refresh click runs blocking fetches on the network thread through ThreadManager,
 * then posts a confirmation toast back to the UI thread. The switch both mirrors and sets the
 * debug mode of AdController. The fragment also pauses and resumes the MoPub network on the
 * network thread as it leaves and returns to the foreground.
 */
package com.alrarel.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.alrarel.browser.R;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.managers.AdConfigurationManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PopularSitesManager;
import com.alrarel.browser.managers.ThreadManager;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.preferences.ChromeSwitchPreference;

public class AdDebugPreferences extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	private static final String PREF_REFRESH_QUICKLINKS = "refresh_quicklinks";
	private static final String PREF_REFRESH_EXPERIMENTS = "refresh_experiments";
	private static final String PREF_REFRESH_AD_CONFIG = "refresh_ad_config";
	private static final String PREF_TOGGLE_DEBUG_MODE = "debug_mode";

	private static final String DEBUG_MODE_ENABLED_MESSAGE = "Ad debugging toasts enabled.";
	private static final String DEBUG_MODE_DISABLED_MESSAGE = "Ad debugging toasts disabled.";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ad_debug_preferences);
		getActivity().setTitle("Ad Debugging Options");

		// This fragment is the one click listener for all three refresh rows, and
		// onPreferenceClick tells them apart by key.
		findPreference(PREF_REFRESH_QUICKLINKS).setOnPreferenceClickListener(this);
		findPreference(PREF_REFRESH_EXPERIMENTS).setOnPreferenceClickListener(this);
		findPreference(PREF_REFRESH_AD_CONFIG).setOnPreferenceClickListener(this);

		ChromeSwitchPreference debugModeSwitch = (ChromeSwitchPreference) findPreference(PREF_TOGGLE_DEBUG_MODE);
		debugModeSwitch.setChecked(AdController.getInstance().isDebugModeEnabled());
		// The listener sets the switch and AdController itself, then returns true so the
		// preference framework also accepts and stores the new value.
		debugModeSwitch.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
			boolean newPrefState = (boolean) newValue;
			debugModeSwitch.setChecked(newPrefState);
			AdController.getInstance().setDebugMode(newPrefState);
			String enabledMessage = newPrefState ? DEBUG_MODE_ENABLED_MESSAGE : DEBUG_MODE_DISABLED_MESSAGE;
			Toast.makeText(ContextUtils.getApplicationContext(), enabledMessage, Toast.LENGTH_SHORT).show();
			return true;
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// The MoPub pause is posted to the network thread, and onResume posts the matching resume
		// call the same way.
		ThreadManager.runOnNetworkThread(() -> MoPubNetwork.getInstance().pause(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();
		ThreadManager.runOnNetworkThread(() -> MoPubNetwork.getInstance().resume(getActivity()));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Refresh Quicklinks
		if(preference.getKey().equals(PREF_REFRESH_QUICKLINKS)) {
			ThreadManager.runOnNetworkThread(() -> {
				PopularSitesManager.refreshPopularSitesBlocking();
				ThreadManager.runOnUiThread(() -> {
					Toast.makeText(ContextUtils.getApplicationContext(), "Refreshed Quicklinks data. Load a new tab to see changes.", Toast.LENGTH_SHORT).show();
				});
			});
			return true;
		}

		// Refresh Experiments
		if(preference.getKey().equals(PREF_REFRESH_EXPERIMENTS)) {
			ThreadManager.runOnNetworkThread(() -> {
				// Variants are updated before the metadata is force-updated. Both calls block, so
				// the toast appears only after both have finished.
				ExperimentManager.updateExperimentVariantsBlocking();
				ExperimentManager.forceUpdateExperimentMetadataBlocking();
				ThreadManager.runOnUiThread(() -> {
					Toast.makeText(ContextUtils.getApplicationContext(), "Refreshed Experiments data. Load a new tab to see changes.", Toast.LENGTH_SHORT).show();	
				});
			});
			return true;
		}

		// Refresh Ad Configurations
		if(preference.getKey().equals(PREF_REFRESH_AD_CONFIG)) {
			ThreadManager.runOnNetworkThread(() -> {
				// True is passed to the fetch, and the toast is posted only after the blocking
				// fetch returns.
				AdConfigurationManager.fetchConfigurationFromServerBlocking(true);
				ThreadManager.runOnUiThread(() -> {
					Toast.makeText(ContextUtils.getApplicationContext(), "Refreshed Ad Config data. ", Toast.LENGTH_SHORT).show();
				});
			});
			return true;
		}

		// Any other key is not handled here, and returning false leaves the click to the
		// framework.
		return false;
	}
}
