/*
 * Shows the daily prompt asking the user to make this browser the default. It reuses the reward
 * dialog's layout but fills the title, text and button from the daily-nag strings. Showing the
 * dialog, tapping the button and closing it are each counted under the forced-default-browser
 * daily-nag event. The button also opens the settings page with a from_boosted extra.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

import org.chromium.chrome.browser.preferences.PreferencesLauncher;

public class DefaultBrowserDailyDialog extends BaseAlrarelDialogFragment implements View.OnClickListener {
    public static final String TAG = DefaultBrowserRewardDialog.class.getSimpleName();
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String KEY3 = "key3";
    private static final String KEY4 = "key4";
    private static final String PREFS_KEY = "prefsKey";


    /**
     * Creates the dialog with no arguments and allows state loss; every text is read from
     * resources when the dialog is built.
     */
    public static DefaultBrowserDailyDialog newInstance(Context context) {
        DefaultBrowserDailyDialog dialog = new DefaultBrowserDailyDialog();
        dialog.setAllowStateLoss(true);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layoutView = View.inflate(getContext(), R.layout.dialog_default_browser_reward, null);

        TextView titleView = (TextView) layoutView.findViewById(R.id.default_browser_dialog_title);
        titleView.setText(getString(R.string.default_browser_daily_nag_title));

        TextView descView = ((TextView) layoutView.findViewById(R.id.default_browser_dialog_desc));
        descView.setText(getString(R.string.default_browser_daily_nag_desc));

        Button ctaButton = ((Button) layoutView.findViewById(R.id.set_default_button));
        ctaButton.setText(getString(R.string.default_browser_daily_nag_button));
        // The button and the close icon share this fragment's onClick, which tells them apart by
        // view id.
        ctaButton.setOnClickListener(this);

        ImageView close = (ImageView) layoutView.findViewById(R.id.close_btn);
        close.setOnClickListener(this);

        builder.setView(layoutView);

        Dialog dialog = builder.create();

        // The event is counted when the dialog actually appears, not when it is built.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER,
                        TrackingStrings.DAILY_NAG, TrackingStrings.DIALOG_SHOWN);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismisses first for either view. Any view other than the set-default button, here the
        // close icon, is counted as a dismissal.
        dismiss();
        if (view.getId() == R.id.set_default_button) {
            CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER,
                    TrackingStrings.DAILY_NAG, TrackingStrings.SET_AS_DEFAULT_CLICK);
            Intent prefIntent = PreferencesLauncher.createIntentForSettingsPage(view.getContext(),
                    null);
            // Adds the from_boosted flag to the intent that opens the settings page.
            prefIntent.putExtra("from_boosted", true);
            startActivity(prefIntent);
        } else {
            CounterClient.count(TrackingStrings.FORCED_DEFAULT_BROWSER,
                    TrackingStrings.DAILY_NAG, TrackingStrings.DIALOG_DISMISSED);
        }

    }
}
