/*
 * Shows the set-as-default-browser prompt, whose title and text depend on the
 * default_browser_bonus experiment variant. newInstance picks the strings and tracking keys once
 * and stores them in the fragment arguments. onCreateDialog and the show and click handlers read
 * them back from there. On show it counts a view event and, when a preference key was given, sets
 * that preference to true. Tapping the button counts a click and opens settings, while the close
 * icon only dismisses.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.DefaultBrowserHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.chrome.browser.preferences.PreferencesLauncher;

public class DefaultBrowserRewardDialog extends BaseAlrarelDialogFragment implements View.OnClickListener {
    public static final String TAG = DefaultBrowserRewardDialog.class.getSimpleName();
    private static final String TITLE = "title";
    private static final String DESC = "desc";
    private static final String KEY3 = "key3";
    private static final String KEY4 = "key4";
    private static final String PREFS_KEY = "prefsKey";


    public static DefaultBrowserRewardDialog newInstance(Context context, TrackingStrings key3, String viewKey) {
        // A variant of 0 or below gives the non-reward version. Any positive variant is tracked as
        // incentivized.
        int bonus_variant = ExperimentManager.getExperimentVariant("default_browser_bonus");
        String title = getTitle(context, bonus_variant);
        String desc = getDescription(context, bonus_variant);
        DefaultBrowserRewardDialog dialog = new DefaultBrowserRewardDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        // key3 is the caller's source key, and key4 records whether a bonus was offered. Both are
        // sent with every view and click event.
        args.putSerializable("key3", key3);
        args.putSerializable("key4", bonus_variant > 0 ? TrackingStrings.INCENTIVIZED :
                TrackingStrings.NOT_INCENTIVIZED);

        // An empty or null key is left out, so the show handler skips the preference write.
        if (!TextUtils.isEmpty(viewKey)) {
            args.putString("prefsKey", viewKey);
        }
        // Keeping the chosen texts in the arguments means a recreated fragment shows the same
        // wording without querying the experiment again.
        dialog.setArguments(args);
        dialog.setAllowStateLoss(true);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        String desc = getArguments().getString("desc");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layoutView = View.inflate(getContext(), R.layout.dialog_default_browser_reward, null);

        TextView titleView = (TextView) layoutView.findViewById(R.id.default_browser_dialog_title);
        // The strings may carry HTML markup, so they are parsed before display.
        titleView.setText(Html.fromHtml(title));

        TextView descView = ((TextView) layoutView.findViewById(R.id.default_browser_dialog_desc));
        descView.setText(Html.fromHtml(desc));

        Button ctaButton = ((Button) layoutView.findViewById(R.id.set_default_button));
        ctaButton.setOnClickListener(this);

        ImageView close = (ImageView) layoutView.findViewById(R.id.close_btn);
        close.setOnClickListener(this);

        builder.setView(layoutView);

        Dialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                TrackingStrings key3 = (TrackingStrings) getArguments().getSerializable("key3");
                TrackingStrings key4 = (TrackingStrings) getArguments().getSerializable("key4");

                CounterClient.count(TrackingStrings.DEFAULT_BROWSER_PROMPT, key3, key4, TrackingStrings.VIEW);
                // Sets the given preference to true each time the dialog appears.
                if (getArguments().containsKey("prefsKey")) {
                    String viewKey = getArguments().getString("prefsKey");
                    SharedPrefs.putBoolean(viewKey, true);
                }
            }
        });

        return dialog;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Only the button records an event; the close icon dismisses without one.
        if (view.getId() == R.id.set_default_button) {
            TrackingStrings key3 = (TrackingStrings) getArguments().getSerializable("key3");
            TrackingStrings key4 = (TrackingStrings) getArguments().getSerializable("key4");
            CounterClient.count(TrackingStrings.DEFAULT_BROWSER_PROMPT, key3, key4, TrackingStrings.CLICK);

            Intent prefIntent = PreferencesLauncher.createIntentForSettingsPage(view.getContext(),
                    null);
            prefIntent.putExtra("from_boosted", true);
            startActivity(prefIntent);
        }

    }

    /**
     * Any positive variant switches from the non-reward title to the set-as-default title.
     */
    private static String getTitle(Context context, int bonus_variant) {

        String title = context.getString(R.string.default_browser_non_reward_title);

        if (bonus_variant > 0) {
            title = context.getString(R.string.set_as_default_browser);
        }

        return title;
    }

    /**
     * Later checks override earlier ones: variant 0 gives the non-reward text, 1 to 3 give the
     * one-time text with the initial points, and anything above 3 gives the recurring text with
     * initial and daily points. For example, variant 2 shows only the initial amount, while
     * variant 5 shows both amounts looked up for variant 5.
     */
    private static String getDescription(Context context, int bonus_variant) {

        String desc = context.getString(R.string.default_browser_non_reward_desc);

        if (bonus_variant > 0) {
            desc = context.getString(R.string.one_time_default_browser_description, DefaultBrowserHelper.getInitialPoints(bonus_variant));
        }

        if (bonus_variant > 3) {
            desc = context.getString(R.string.recurring_default_browser_description,
                    DefaultBrowserHelper.getInitialPoints(bonus_variant),
                    DefaultBrowserHelper.getDailyPoints(bonus_variant));
        }

        return desc;
    }
}
