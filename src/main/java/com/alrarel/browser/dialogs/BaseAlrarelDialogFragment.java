package com.alrarel.browser.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alrarel.browser.helpers.NightModeHelper;

/**
 * Base dialog fragment for all zen dialogs
 */
public class BaseAlrarelDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, ZenDialog {

    /**
     * Set in onShow and cleared in onDismiss; showDialog refuses to add the fragment again while
     * it is true.
     */
    private boolean shown = false;

    /**
     * True by default, so showing and dismissing use the state-loss-tolerant calls unless this is
     * turned off.
     */
    protected boolean allowStateLoss = true;

    public BaseAlrarelDialogFragment(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the base dismissal so the dialog can be shown again; DialogManager is
        // told only after the base class has finished.
        setShown(false);
        super.onDismiss(dialog);
        DialogManager.clearDialog(this);
    }

    @Override
    public void dismiss() {
        // Any NullPointerException from the dismissal is swallowed, so dismissing a fragment that
        // cannot be dismissed does nothing.
        try {
            if (allowStateLoss) {
                super.dismissAllowingStateLoss();
            } else {
                super.dismiss();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void showDialog(Activity activity, String tag) {
        // Adds the fragment only when it is not already showing or attached and the activity is
        // still alive. isDestroyed exists only from API 17, so the version check must come first.
        // Activities that are not a FragmentActivity are ignored silently.
        if (!isShown() &&
            !activity.isFinishing() &&
            !this.isAdded() &&
            !this.isRemoving() &&
            (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) &&
            FragmentActivity.class.isAssignableFrom(activity.getClass())) {

            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            // commitAllowingStateLoss does not throw after the activity has saved its state;
            // show() uses a plain commit and would throw then.
            if (allowStateLoss) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } else {
                this.show(manager, tag);
            }
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    @Override
    public String getDialogTag() {
        // The default tag is the simple class name, e.g. "ContentEditLanguageDialog".
        return this.getClass().getSimpleName();
    }

    // Some dialogs may want to maintain their state even after activity is killed
    // but want to be able to be shown immediately when a new activity starts, in this case,
    // you always want allowStateLoss to be false
    // The prevalent case (e.g. a dialog from a button click) is that you want allowStateLoss to be true
    public void setAllowStateLoss(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setShown(true);
        NightModeHelper.injectNightModeOverlayForDialog(this);
    }
}
