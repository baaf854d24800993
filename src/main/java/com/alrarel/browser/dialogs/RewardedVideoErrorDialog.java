/*
 * Builds an alert dialog from a layout resource id carried in the fragment arguments, and routes
 * both the layout's close image and its call-to-action button to the same click handler. The
 * instance should come from newInstance, so the arguments exist before onCreateDialog reads them.
 * onCreateDialog stores the hosting activity, and onClick later uses it to end the flow.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.rewardedvideo.RewardedVideoExplanationActivity;

/**
 * A generic RewardedVideoErrorDialog which allows for multiple kinds of Error's
 * Will accept a layout number that will be able used for implementation.
 */

public class RewardedVideoErrorDialog extends BaseAlrarelDialogFragment implements View.OnClickListener {
    private static final String LAYOUT = "layout";
    /**
     * Assigned only in onCreateDialog, so onClick depends on the dialog having been created first.
     */
    private RewardedVideoExplanationActivity activity;

    public static RewardedVideoErrorDialog newInstance(int layout) {
        RewardedVideoErrorDialog neverShowAgainFragment = new RewardedVideoErrorDialog();
        Bundle args = new Bundle();
        args.putInt(LAYOUT, layout);
        neverShowAgainFragment.setArguments(args);
        neverShowAgainFragment.setAllowStateLoss(true);
        return neverShowAgainFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int layout = getArguments().getInt(LAYOUT);
        // The cast throws ClassCastException if the dialog is shown from any other activity.
        activity = (RewardedVideoExplanationActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(getContext(), layout, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        // The inflated layout must contain views with ids close_btn and button, otherwise
        // findViewById returns null and setting the listener throws.
        ImageView closeButton = (ImageView) view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        Button ctaButton = (Button) view.findViewById(R.id.button);
        ctaButton.setOnClickListener(this);

        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses the dialog first, then finishes the host activity.
        dismiss();

        // Both buttons finish the rewarded video activity.
        activity.finish();
    }
}
