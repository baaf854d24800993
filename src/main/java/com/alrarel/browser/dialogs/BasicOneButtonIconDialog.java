/*
 * Builds a single-button dialog from a BasicDialogInfo. The static factory copies the title, text
 * and optional icon into the fragment arguments, and keeps the callbacks and tag in fields.
 * onCreateDialog later reads those arguments to fill a custom layout, then wires the button, the
 * close icon and dismissal to the stored callbacks. The create callback fires from onCreateView
 * once the base view creation returns.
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
 * Displays a dialog with a title, text, icon, and "Got It!" button
 */
public class BasicOneButtonIconDialog extends BasicDialog {
    public static final String TAG = BasicOneButtonIconDialog.class.getSimpleName();

    /**
     * Only title, text and icon go into the arguments; the label ids in the info are not read.
     * Callbacks are kept in fields, so they exist only on this instance and not in the saved
     * arguments.
     */
    public static BasicOneButtonIconDialog newInstance(BasicDialogInfo info) {
        BasicOneButtonIconDialog fragment = new BasicOneButtonIconDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, info.getTitle());
        args.putString(TEXT, info.getText());
        Optional<Integer> iconResId = info.getIconResId();
        if (iconResId.isPresent()) {
            args.putInt(ICON, iconResId.get());
        }

        fragment.setArguments(args);
        fragment.setTag(info.getTag());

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

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = View.inflate(this.getContext(), R.layout.dialog_basic_one_button_icon, null);

        TextView headlineText = (TextView) dialogView.findViewById(R.id.headline_text);
        TextView bodyText = (TextView) dialogView.findViewById(R.id.body_text);
        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.close_button);
        ImageView logoView = (ImageView) dialogView.findViewById(R.id.logo_view);
        TextView gotItButton = (TextView) dialogView.findViewById(R.id.button);

        headlineText.setText(args.getString(TITLE));
        // Text passes through fromHtmlCompat, so HTML markup in the info text is rendered rather
        // than shown literally.
        bodyText.setText(StringUtils.fromHtmlCompat(args.getString(TEXT)));
        gotItButton.setText(getString(R.string.got_it));
        // The icon is optional: with no ICON key, the logo view is set to GONE so it takes no
        // space rather than showing empty.
        if (args.containsKey(ICON)) {
            logoView.setImageDrawable(AppCompatResources.getDrawable(ContextUtils.getApplicationContext(), args.getInt(ICON)));
        } else {
            logoView.setVisibility(View.GONE);
        }

        // The confirm callback runs before dismissal. dismissAllowingStateLoss is called directly,
        // which bypasses the allowStateLoss switch in the base dismiss.
        gotItButton.setOnClickListener(button -> {
            if (confirmCallback != null) {
                confirmCallback.onResult(button);
            }

            this.dismissAllowingStateLoss();
        });

        // The close icon is the cancel path: same order as the main button, but it runs the cancel
        // callback.
        closeButton.setOnClickListener(button -> {
            if (cancelCallback != null) {
                cancelCallback.onResult(button);
            }

            this.dismissAllowingStateLoss();
        });

        builder.setView(dialogView);
        builder.setOnDismissListener(dialog -> {
            if (onDismissCallback != null) {
                onDismissCallback.onResult(this);
            }
        });

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs each time onCreateView is called for this instance, not once per factory call.
        if (onCreateCallback != null) {
            onCreateCallback.onResult(this);
        }

        return view;
    }
}
