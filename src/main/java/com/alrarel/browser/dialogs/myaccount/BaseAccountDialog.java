/*
 * Base for the wallet account dialogs. onCreateDialog builds a title-less, cancellable dialog and
 * has the subclass read its arguments. onCreateView then inflates the subclass layout, finds its
 * views and wires its controls. Show, dismiss and detach are each counted under the wallet key
 * with the subclass's tracking key. Subclasses supply the layout, the tag, the tracking key and
 * the three setup steps.
 */
package com.alrarel.browser.dialogs.myaccount;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.BaseAlrarelDialogFragment;

public abstract class BaseAccountDialog extends BaseAlrarelDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // The no-title feature must be requested before the dialog's content is set, so it is
            // done right after the dialog is created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Runs when the dialog is created, before onCreateView, so subclass fields read from the
        // arguments are set before findViews and setUpControls use them.
        extractArguments();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container);
        findViews(view);
        setUpControls();
        CounterClient.countExact(TrackingStrings.EWALLET, getTrackingKey(), TrackingStrings.DIALOG_SHOW);
        return view;
    }

    @Override
    public void dismiss() {
        // Counts only calls to this fragment's dismiss(). Closes that do not go through this
        // method are not counted here.
        CounterClient.countExact(TrackingStrings.EWALLET, getTrackingKey(), TrackingStrings.DIALOG_CLOSE);
        super.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CounterClient.countExact(TrackingStrings.EWALLET, getTrackingKey(), TrackingStrings.DIALOG_DETATCH);
    }

    public boolean matches(BaseAccountDialog baseAccountDialog) {
        // Two dialogs match when their tags are equal, whatever their other state.
        return getDialogTag().equals(baseAccountDialog.getDialogTag());
    }

    @Override
    public abstract String getDialogTag();

    protected abstract int getLayoutResource();

    protected abstract TrackingStrings getTrackingKey();

    protected abstract void setUpControls();

    protected abstract void findViews(View view);

    protected abstract void extractArguments();
}
