/*
 * Shows an alert dialog whose entire content is the layout resource id stored in the fragment
 * arguments by newInstance. No click listeners are attached here, so any interaction has to come
 * from the inflated layout itself.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class WaitlistDialog extends BaseAlrarelDialogFragment {
    public static final String TAG = WaitlistDialog.class.getSimpleName();

    private static final String LAYOUT = "layout";

    /**
     * Kept public and without arguments because Android recreates fragments through this
     * constructor, which is why the layout travels in the arguments bundle.
     */
    public WaitlistDialog() {

    }

    public static WaitlistDialog newInstance(int layout) {
        WaitlistDialog waitlistFragment = new WaitlistDialog();
        Bundle args = new Bundle();
        args.putInt(LAYOUT, layout);
        waitlistFragment.setArguments(args);
        waitlistFragment.setAllowStateLoss(true);
        return waitlistFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments returns null if the instance was made with the constructor instead of
        // newInstance, so this call would throw.
        int layout = getArguments().getInt(LAYOUT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getContext(), layout, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }
}
