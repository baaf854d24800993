package com.alrarel.browser.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceFragment;

import com.alrarel.browser.R;
import com.alrarel.browser.helpers.DefaultBrowserHelper;

/**
 * Holds only a static helper that builds the summary text for the default browser preference.
 */
public class SetDefaultBrowserPreferences extends PreferenceFragment {

	/**
	 * Handles generating the summary for the preference
	 * @param r Resources
	 * @param c Context
	 * @return the summary text describing the current default browser
	 */
	public static String generateSummary(Resources r, Context c) {
		String summary;

		if(DefaultBrowserHelper.isDefaultBrowser()) {
			summary = c.getString(R.string.alrarel_browser_default);
		} else {
			String curDefaultBrowser = DefaultBrowserHelper.getDefaultBrowserPackageLabel();

			// A null label falls back to the no-default text.
			if(curDefaultBrowser != null) {
				summary = c.getString(R.string.other_browser_default, curDefaultBrowser);
			} else {
				summary = c.getString(R.string.no_browser_default);
			}
		}
		return summary;
	}

}
