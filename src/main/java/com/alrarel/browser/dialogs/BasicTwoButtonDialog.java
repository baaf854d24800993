/*
 * Builds a two-button dialog from a BasicDialogInfo, using the same split as the one-button
 * dialog. newInstance puts the title, text, optional icon and optional button label ids into the
 * fragment arguments, and keeps the callbacks and tag in fields. onCreateDialog reads the
 * arguments back into a custom layout, leaving a button's layout label in place when its id is
 * absent. It then ties confirm, cancel and dismissal to the stored callbacks. The create callback
 * fires from onCreateView.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.Callback;
import org.chromium.base.ContextUtils;

/**
 * Displays dialogs with 2 buttons
 *
 * Properties of the dialog include the
 *  icon - optional
 *  title
 *  text
 *  confirmText - optional string resource
 *  cancelText - optional string resource
 */
public class BasicTwoButtonDialog extends BasicDialog {
    public static final String TAG = BasicTwoButtonDialog.class.getSimpleName();

    public static BasicTwoButtonDialog newInstance(BasicDialogInfo info) {
        BasicTwoButtonDialog fragment = new BasicTwoButtonDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, info.getTitle());
        args.putString(TEXT, info.getText());
        Optional<Integer> iconResId = info.getIconResId();
        if (iconResId.isPresent()) {
            args.putInt(ICON, iconResId.get());
        }
        // CONFIRM and CANCEL hold string resource ids, not text. They are written only when
        // present, so onCreateDialog can keep the layout's own label otherwise.
        Optional<Integer> confirmResId = info.getConfirmResId();
        if (confirmResId.isPresent()) {
            args.putInt(CONFIRM, confirmResId.get());
        }
        Optional<Integer> cancelResId = info.getCancelResId();
        if (cancelResId.isPresent()) {
            args.putInt(CANCEL, cancelResId.get());
        }
        fragment.setArguments(args);

        Optional<Callback<View>> confirmCallback = info.getOnConfirmCallback();
        if (confirmCallback.isPresent()) {
            fragment.setConfirmCallback(confirmCallback.get());
        }

        Optional<Callback<View>> cancelCallback = info.getOnCancelCallback();
        if (cancelCallback.isPresent()) {
            fragment.setCancelCallback(cancelCallback.get());
        }

        Optional<Callback<BasicDialog>> onCreateCallback = info.getOnCreateCallback();
        if (onCreateCallback.isPresent()) {
            fragment.setOnCreateCallback(onCreateCallback.get());
        }

        Optional<Callback<BasicDialog>> onDismissCallback = info.getOnDismissCallback();
        if (onDismissCallback.isPresent()) {
            fragment.setOnDismissCallback(onDismissCallback.get());
        }

        // Setting the tag last has no effect on the result: nothing in the factory reads it, and
        // getDialogTag returns the enum name once it is set.
        fragment.setTag(info.getTag());

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the arguments Bundle from newInstance, which always holds TITLE and TEXT; the
        // other keys are checked before they are read.
        Bundle args = this.getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = View.inflate(this.getContext(), R.layout.dialog_basic_two_button, null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        TextView textView = (TextView) dialogView.findViewById(R.id.text);
        ImageView iconView = (ImageView) dialogView.findViewById(R.id.icon);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.confirm_button);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel_button);

        titleView.setText(args.getString(TITLE));
        textView.setText(StringUtils.fromHtmlCompat(args.getString(TEXT)));
        if (args.containsKey(ICON)) {
            iconView.setImageDrawable(AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), args.getInt(ICON)));
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (args.containsKey(CONFIRM)) {
            // setText with an int loads a string resource, so the stored id must name a string
            // rather than be a raw number.
            confirmButton.setText(args.getInt(CONFIRM));
        }
        // this.dismiss() goes through BaseAlrarelDialogFragment.dismiss, so it honours
        // allowStateLoss. The callback runs only after dismissal was requested, the reverse of the
        // one-button dialog's order.
        confirmButton.setOnClickListener(v -> {
            this.dismiss();

            if (confirmCallback != null) {
                confirmCallback.onResult(v);
            }
        });

        if (args.containsKey(CANCEL)) {
            cancelButton.setText(args.getInt(CANCEL));
        }
        // Same order as confirm: dismissal is requested first, then the cancel callback receives
        // the clicked view.
        cancelButton.setOnClickListener(v -> {
            this.dismiss();

            if (cancelCallback != null) {
                cancelCallback.onResult(v);
            }
        });

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The listener is set on the built dialog rather than the builder, and it passes this
        // fragment, not the dialog, to the dismiss callback.
        dialog.setOnDismissListener(ignoredDialog -> {
            if (onDismissCallback != null) {
                onDismissCallback.onResult(this);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Fires on each onCreateView of this instance, after the base view is created, so a
        // callback can count or record a view.
        if (onCreateCallback != null) {
            onCreateCallback.onResult(this);
        }

        return view;
    }
}
