// Stand-in for Chromium's org.chromium.chrome.browser.snackbar.Snackbar (Chromium is the browser host
// this app is built on and is not in the tree): a message with an optional action, shown by the
// SnackbarManager.
package org.chromium.chrome.browser.snackbar;

public class Snackbar {
    final CharSequence mText;
    final SnackbarManager.SnackbarController mController;
    String mActionText;
    Object mActionData;
    int mDurationMs = 3000;

    private Snackbar(CharSequence text, SnackbarManager.SnackbarController controller) {
        mText = text;
        mController = controller;
    }

    public static Snackbar make(CharSequence text, SnackbarManager.SnackbarController controller,
            int type, int identifier) {
        return new Snackbar(text, controller);
    }

    public Snackbar setAction(String actionText, Object actionData) {
        mActionText = actionText;
        mActionData = actionData;
        return this;
    }

    public Snackbar setDuration(int durationMs) {
        mDurationMs = durationMs;
        return this;
    }
}
