/*
 * Base for the SDK's dialogs that fixes the order in which subclasses fill in a dialog and logs
 * each stage to analytics. onCreateDialog builds a dialog without a title and calls readArguments
 * before any views exist. onCreateView then inflates getLayoutResId, calls bindViews and then
 * setupListeners, and logs a show event. dismiss logs a close event, and onDetach logs a detach
 * event and removes the dialog from DialogManager, so its tag can be shown again.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.helper.AnalyticsLogger;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Hide the title bar when the dialog has a window
        Window window = dialog.getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Touching outside the dialog cancels it, unless it was shown as not cancelable.
        dialog.setCanceledOnTouchOutside(true);

        // Runs here because the dialog is created before onCreateView, so subclass fields are
        // filled by the time views are populated.
        readArguments();

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container);

        // bindViews must come before setupListeners, because the listeners are attached to the
        // views that bindViews finds.
        bindViews(root);
        setupListeners();

        AnalyticsLogger.logEvent(getContext(), UiEvent.EWALLET, getEventType(), UiEvent.DIALOG_SHOW);

        return root;
    }

    @Override
    public void dismiss() {
        AnalyticsLogger.logEvent(getContext(), UiEvent.EWALLET, getEventType(), UiEvent.DIALOG_CLOSE);

        super.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AnalyticsLogger.logEvent(getContext(), UiEvent.EWALLET, getEventType(), UiEvent.DIALOG_DETATCH);

        DialogManager.untrack(this);
    }

    /**
     * Two dialogs count as the same when their tags are equal, whatever the instance; getDialogTag
     * must not return null.
     */
    public boolean isSameDialog(BaseDialogFragment other) {
        return getDialogTag().equals(other.getDialogTag());
    }

    protected abstract int getLayoutResId();

    protected abstract void bindViews(View root);

    protected abstract void setupListeners();

    protected abstract void readArguments();

    public abstract String getDialogTag();

    protected abstract UiEvent getEventType();
}
