// Stand-in for Chromium's org.chromium.chrome.browser.snackbar.SnackbarManager (Chromium is the
// browser host this app is built on and is not in the tree): shows snackbars at the bottom of the
// activity (support design Snackbar) and tells the controller whether the action was taken.
package org.chromium.chrome.browser.snackbar;

import android.app.Activity;
import android.view.View;

public class SnackbarManager {
    /** Told when the action is taken, or when the snackbar goes without it. */
    public interface SnackbarController {
        void onAction(Object actionData);
        void onDismissNoAction(Object actionData);
    }

    private final Activity mActivity;

    public SnackbarManager(Activity activity) {
        mActivity = activity;
    }

    public void showSnackbar(final Snackbar snackbar) {
        View root = mActivity.findViewById(android.R.id.content);
        android.support.design.widget.Snackbar view = android.support.design.widget.Snackbar.make(
                root, snackbar.mText, snackbar.mDurationMs);
        final boolean[] actionTaken = new boolean[1];
        if (snackbar.mActionText != null) {
            view.setAction(snackbar.mActionText, v -> {
                actionTaken[0] = true;
                if (snackbar.mController != null) snackbar.mController.onAction(snackbar.mActionData);
            });
        }
        view.addCallback(new android.support.design.widget.Snackbar.Callback() {
            @Override
            public void onDismissed(android.support.design.widget.Snackbar s, int event) {
                if (!actionTaken[0] && snackbar.mController != null) {
                    snackbar.mController.onDismissNoAction(snackbar.mActionData);
                }
            }
        });
        view.show();
    }
}
