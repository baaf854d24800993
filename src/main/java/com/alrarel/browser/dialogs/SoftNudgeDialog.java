/*
 * Shows an upgrade prompt whose upgrade button opens the Play Store and whose no-thanks button
 * just closes it, with each choice counted through CounterClient. The message and an optional
 * listener travel in the fragment arguments and are read back in onCreateDialog, which is why the
 * listener type is Serializable. When a listener is present, it hears when the dialog is shown,
 * dismissed and cancelled.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.AppVersionHelper;

import java.io.Serializable;

public class SoftNudgeDialog extends BaseAlrarelDialogFragment {
    public static final String TAG = SoftNudgeDialog.class.getSimpleName();

    private static final String MESSAGE = "message";
    private static final String LISTENER = "listener";

    private String message;
    /**
     * Null when no listener was passed; every callback site checks for that.
     */
    private SoftNudgeDialogListener listener;

    /**
     * Extends Serializable so that an implementation can be stored in the argument Bundle.
     */
    public interface SoftNudgeDialogListener extends Serializable {
        void onDialogShown();
        void onDialogDismissed();
        void onDialogCancel();
    }

    public static SoftNudgeDialog newInstance() {
        // Both the message and the listener are null here, so the dialog shows only the title and
        // buttons and notifies no one.
        return getInstance(null, null);
    }

    public static SoftNudgeDialog getInstance(String message, SoftNudgeDialogListener listener) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putSerializable(LISTENER, listener);
        SoftNudgeDialog dialog = new SoftNudgeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        message = args.getString(MESSAGE);
        // Both values are read from the arguments each time the dialog is built, so a rebuilt
        // dialog gets them back as well.
        listener = (SoftNudgeDialogListener) args.getSerializable(LISTENER);

        final String title = getString(R.string.soft_nudge_title);
        final DialogInterface.OnClickListener upgradeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppVersionHelper.launchPlayStore();
                dialog.dismiss();

                // count
                CounterClient.count(TrackingStrings.SOFT_NUDGE, TrackingStrings.UPGRADE_CLICKED);
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // count
                CounterClient.count(TrackingStrings.SOFT_NUDGE, TrackingStrings.UPGRADE_SKIPPED);
            }
        };
        final int positiveButton = R.string.upgrade;
        final int negativeButton = R.string.no_thanks;

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, upgradeListener)
                .setNegativeButton(negativeButton, cancelListener)
                .create();

        // A tap outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogShown();
                }
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Button clicks also end up here, because both buttons dismiss the dialog.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled rather than closed by a button.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCancel();
        }
    }
}
