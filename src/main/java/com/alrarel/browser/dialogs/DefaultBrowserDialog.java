/*
 * Factory for the prompt asking the user to make the app the default browser, returned as a
 * one-button icon dialog. Both callbacks capture the caller's context, tracking key and view key.
 * The view callback counts a VIEW event and marks the prompt as seen, and the confirm callback
 * counts a CLICK and opens the settings page.
 */
package com.alrarel.browser.dialogs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.Callback;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;

/**
 * The dialog prompting user to make the app the default browser
 */
public class DefaultBrowserDialog {
    /**
     * key tells apart the places the prompt is shown from in the counts; both events carry
     * NOT_INCENTIVIZED.
     */
    public static BasicOneButtonIconDialog getInstance(Context context, TrackingStrings key, String viewKey) {
        BasicDialogInfo info = new BasicDialogInfo.Builder(
                BasicDialogTag.DEFAULT_BROWSER,
                context.getString(R.string.default_browser_non_reward_title),
                context.getString(R.string.default_browser_non_reward_desc))
                .icon(R.mipmap.app_icon)
                .confirmText(R.string.set_as_default_browser)
                .onConfirmCallback(new Callback<View>() {
                    @Override
                    public void onResult(View result) {
                        CounterClient.count(
                                TrackingStrings.DEFAULT_BROWSER_PROMPT,
                                key,
                                TrackingStrings.NOT_INCENTIVIZED,
                                TrackingStrings.CLICK);
                        // Settings opens with start_default_browser_flow set. The one-button
                        // dialog runs this callback before it dismisses itself.
                        Intent intent = PreferencesLauncher.createIntentForSettingsPage(context, null);
                        intent.putExtra("start_default_browser_flow", true);
                        context.startActivity(intent);
                    }
                })
                .onCreateCallback(new Callback<BasicDialog>() {
                    @Override
                    public void onResult(BasicDialog dialog) {
                        CounterClient.count(
                                TrackingStrings.DEFAULT_BROWSER_PROMPT,
                                key,
                                TrackingStrings.NOT_INCENTIVIZED,
                                TrackingStrings.VIEW);
                        // An empty or null viewKey skips the flag. Otherwise true is written under
                        // that key each time the view is created.
                        if (!TextUtils.isEmpty(viewKey)) {
                            SharedPrefs.putBoolean(viewKey, true);
                        }
                    }
                })
                .build();

        return BasicOneButtonIconDialog.newInstance(info);
    }
}
