/*
 * Lets the user pick the content feed language from a radio list and saves the choice when the
 * dialog closes. onCreateDialog registers this fragment as the show, dismiss and cancel listener.
 * onShow fills and checks the radio group and resets the cancel flag, and onCancel sets that flag.
 * onDismiss compares the checked button with the saved index to decide whether to save, count and
 * refresh. The selection index is the state shared through SharedPrefs.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.repository.DailyHuntNewsRepository;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ContentFeedManager;
import com.alrarel.browser.utilities.SharedPrefs;

/**
 * Displays a dialog allowing the user to change content feed language
 */
public class ContentEditLanguageDialog extends BaseAlrarelDialogFragment {
    /**
     * Set by onCancel, which the cancel button triggers through dialog.cancel(). The cancel event
     * arrives before the dismiss, so onDismiss sees the flag.
     */
    private boolean wasCanceled = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(this.getActivity(), R.layout.dialog_content_edit_language, null);

        Dialog dialog = new AlertDialog.Builder(this.getActivity())
                .setView(dialogView)
                .create();

        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.content_language_radio_group);
        // Buttons are added only when the group is empty, so showing the same dialog again does
        // not duplicate them.
        if (radioGroup.getChildCount() == 0) {
            int[][] radioColors = new int[][] {
                    new int[] {-android.R.attr.state_checked},
                    new int[] {android.R.attr.state_checked}
            };
            int[] colors = new int[] {
                Color.BLACK,
                    ContextCompat.getColor(getActivity(), R.color.mb_primary_blue)
            };
            ColorStateList colorStateList = new ColorStateList(radioColors, colors);
            for (int i = 0; i < DailyHuntNewsRepository.LANGUAGE_NAMES.length; i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                // Each button id equals its index in LANGUAGE_NAMES, so the checked id read in
                // onDismiss also serves as the index into LANGUAGE_CODES. The two arrays must stay
                // in the same order.
                radioButton.setId(i);
                radioButton.setText(DailyHuntNewsRepository.LANGUAGE_NAMES[i]);
                radioButton.setButtonTintList(colorStateList);
                radioGroup.addView(radioButton);
            }
        }

        radioGroup.check(SharedPrefs.getInt("content_language_selection_index", 0));

        dialog.findViewById(R.id.cancel_button).setOnClickListener(button -> dialog.cancel());
        // Done only dismisses, leaving wasCanceled false so the selection is kept.
        dialog.findViewById(R.id.done_button).setOnClickListener(button -> this.dismiss());

        wasCanceled = false;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        Dialog dialog = (Dialog) dialogInterface;
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.content_language_radio_group);

        int savedIndex = SharedPrefs.getInt("content_language_selection_index", 0);
        int selectedIndex = radioGroup.getCheckedRadioButtonId();

        // Example: the saved index is 0 and the user checks 2 and taps Done. Index 2 is stored, a
        // CHANGE event with LANGUAGE_CODES[2] is counted, and the feed reloads. If the user checks
        // 2 and taps Cancel instead, a CANCEL event with index 0 is counted and nothing is stored.
        if (!wasCanceled && savedIndex != selectedIndex) {
            SharedPrefs.putInt("content_language_selection_index", selectedIndex);

            CounterClient.count(TrackingStrings.DAILYHUNT.value(), TrackingStrings.LANGUAGE_DIALOG.value(), TrackingStrings.CHANGE.value(),
                    DailyHuntNewsRepository.LANGUAGE_CODES[selectedIndex], String.valueOf(selectedIndex));

            ContentFeedManager.getInstance().refreshEverything();
        } else {
            CounterClient.count(TrackingStrings.DAILYHUNT.value(), TrackingStrings.LANGUAGE_DIALOG.value(),
                    wasCanceled ? TrackingStrings.CANCEL.value() : TrackingStrings.UNCHANGED.value(),
                    DailyHuntNewsRepository.LANGUAGE_CODES[savedIndex], String.valueOf(savedIndex));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        wasCanceled = true;
    }
}
