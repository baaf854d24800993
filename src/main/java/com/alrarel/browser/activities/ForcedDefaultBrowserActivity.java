/*
 * Shows a first-run screen whose button opens the settings page so the user can make this browser
 * the default, then re-checks the result every time the screen resumes. onCreate sets a start
 * flag, logs the view and wires the button to settings. onResume either switches to a confirmed
 * state, where the button finishes the activity, flags are updated and DefaultBrowserSetEvent is
 * posted, or restores the initial prompt. findViews must run in onCreate before onResume touches
 * the views. The prompt text it captures is what resetUIState puts back.
 */
package com.alrarel.browser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.DefaultBrowserSetEvent;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.greenrobot.eventbus.EventBus;

/**
 * As a part of the first run experience, asks the user to set
 * this browser as their default browser
 */
public class ForcedDefaultBrowserActivity extends BaseAlraRelActivity {

    private TextView checkSettingsText;
    /**
     * Taken from the layout in findViews so resetUIState can restore the original prompt after a
     * confirmed state has replaced it.
     */
    private CharSequence initialCheckSettingsText;
    private ImageView confirmationIcon;
    private Button setAsDefaultButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fre_force_default_browser);
        findViews();
        // Set on every create and cleared in onResume only once the browser is detected as
        // default.
        SharedPrefs.putBoolean("forced_default_browser_activity_start", true);
        CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER, TrackingStrings.ACTIVITY, TrackingStrings.VIEW);
        setButtonClickListenerToLaunchIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the settings page, so the UI
        // follows the current system setting. A tracking count is logged on each pass.
        if (DefaultBrowserHelper.isDefaultBrowser()) {
            checkSettingsText.setText(getString(R.string.force_default_activity_confirmed));
            confirmationIcon.setVisibility(View.VISIBLE);
            setAsDefaultButton.setText(getString(R.string.go));
            // This replaces the settings-launching listener. resetUIState reinstalls it if a later
            // resume finds the browser is no longer default.
            setAsDefaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            SharedPrefs.putBoolean("forced_default_browser_set", true);
            SharedPrefs.putBoolean("forced_default_browser_activity_start", false);
            CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER, TrackingStrings.ACTIVITY,
                    TrackingStrings.IS_DEFAULT);
            // Posted on every resume where the browser is default, so subscribers may receive it
            // more than once.
            EventBus.getDefault().post(new DefaultBrowserSetEvent());
        } else {
            CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER, TrackingStrings.ACTIVITY,
                    TrackingStrings.DEFAULT_NOT_SET);
            SharedPrefs.putBoolean("forced_default_browser_set", false);
            resetUIState();
        }
    }

    private void findViews() {
        checkSettingsText = (TextView) findViewById(R.id.check_settings_text);
        initialCheckSettingsText = checkSettingsText.getText();
        confirmationIcon = (ImageView) findViewById(R.id.confirmation_icon);
        setAsDefaultButton = (Button) findViewById(R.id.set_default_button);
    }

    private void resetUIState() {
        checkSettingsText.setText(initialCheckSettingsText);
        confirmationIcon.setVisibility(View.GONE);
        setAsDefaultButton.setText(getString(R.string.set_as_default_browser));
        setButtonClickListenerToLaunchIntent();
    }

    private void setButtonClickListenerToLaunchIntent() {
        setAsDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER, TrackingStrings.ACTIVITY,
                        TrackingStrings.SET_AS_DEFAULT_CLICK);
                // Null passes no fragment name. The "from_boosted" extra marks that settings was
                // opened from this screen.
                Intent intent = PreferencesLauncher.createIntentForSettingsPage(view.getContext(), null);
                intent.putExtra("from_boosted", true);
                startActivity(intent);
            }
        });
    }
}
