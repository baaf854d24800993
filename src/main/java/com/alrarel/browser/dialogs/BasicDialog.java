/*
 * Shared base for the one- and two-button dialogs. It holds the Bundle keys they use for their
 * arguments, the four optional callbacks their factories copy in from a BasicDialogInfo, and a
 * BasicDialogTag that names the dialog. On dismissal the base fragment's bookkeeping runs first
 * and the dismiss callback after it.
 */
package com.alrarel.browser.dialogs;

import android.content.DialogInterface;
import android.view.View;

import org.chromium.base.Callback;

/**
 * Base class for basic dialogs (text-only)
 */
public abstract class BasicDialog extends BaseAlrarelDialogFragment {
    /**
     * Argument keys shared by subclasses. ICON, CONFIRM and CANCEL are written only when a value
     * is present, so readers test containsKey before reading them.
     */
    static final String ICON = "icon";
    static final String TITLE = "title";
    static final String TEXT = "text";
    static final String CONFIRM = "confirm";
    static final String CANCEL = "cancel";

    protected Callback<View> confirmCallback;
    protected Callback<View> cancelCallback;
    protected Callback<BasicDialog> onCreateCallback;
    protected Callback<BasicDialog> onDismissCallback;

    private BasicDialogTag tag;

    @Override
    public String getDialogTag() {
        // With no tag set, the dialog reports an empty tag rather than the class name the base
        // class returns.
        return tag == null ? "" : tag.name();
    }

    public void setTag(BasicDialogTag tag) {
        this.tag = tag;
    }

    protected void setConfirmCallback(Callback<View> confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    protected void setCancelCallback(Callback<View> cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    protected void setOnCreateCallback(Callback<BasicDialog> onCreateCallback) {
        this.onCreateCallback = onCreateCallback;
    }

    protected void setOnDismissCallback(Callback<BasicDialog> onDismissCallback) {
        this.onDismissCallback = onDismissCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (onDismissCallback != null) {
            onDismissCallback.onResult(this);
        }
    }
}
