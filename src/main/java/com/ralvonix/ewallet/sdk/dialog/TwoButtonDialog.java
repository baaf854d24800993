/*
 * Dialog with a logo, a headline, an HTML body and two buttons, configured entirely by the
 * arguments Bundle that createArguments builds. readArguments copies the bundle into fields when
 * the dialog is created. bindViews finds the views in the shared layout, and onCreateView then
 * sets the logo and text from those fields. Clicks go through the positive and negative listener
 * classes, which log and then call the subclass hooks.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;

public abstract class TwoButtonDialog extends BaseDialogFragment {
    int logoResId;
    /**
     * Holds the headline text itself, not a resource id; bodyId likewise holds the body text.
     */
    String headlineId;
    String bodyId;
    String negativeButtonText;
    String positiveButtonText;

    ImageView logoView;
    TextView headlineView;
    TextView bodyView;
    TextView positiveButton;
    TextView negativeButton;

    public static Bundle createArguments(int logoResId, String headlineId, String bodyId, String negativeButtonText,
                                         String positiveButtonText) {
        Bundle args = new Bundle();

        // These keys must match the ones read back in readArguments.
        args.putInt("logo", logoResId);
        args.putString("headline_id", headlineId);
        args.putString("body_id", bodyId);
        args.putString("negative_button_text", negativeButtonText);
        args.putString("positive_button_text", positiveButtonText);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which happens after onCreate, for the style to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SdkTheme_DialogStyle);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ewallet_two_button_dialog_common;
    }

    @Override
    protected void bindViews(View dialog) {
        logoView = (ImageView) dialog.findViewById(R.id.dialog_logo);
        headlineView = (TextView) dialog.findViewById(R.id.dialog_headline);
        bodyView = (TextView) dialog.findViewById(R.id.dialog_body);

        negativeButton = (TextView) dialog.findViewById(R.id.negative_button);
        positiveButton = (TextView) dialog.findViewById(R.id.positive_button);
    }

    @Override
    protected void setupListeners() {
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
    }

    @Override
    protected void readArguments() {
        Bundle arguments = getArguments();

        // The fragment's arguments must be the bundle from createArguments; a missing key reads as
        // 0 or null.
        logoResId = arguments.getInt("logo");
        headlineId = arguments.getString("headline_id");
        bodyId = arguments.getString("body_id");
        negativeButtonText = arguments.getString("negative_button_text");
        positiveButtonText = arguments.getString("positive_button_text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call has already bound the views and read the arguments, so the fields used
        // below are set.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setLogo();
        populateText();

        return view;
    }

    protected void setLogo() {
        logoView.setImageDrawable(ContextCompat.getDrawable(getContext(), logoResId));
    }

    protected void populateText() {
        headlineView.setText(headlineId);
        // Only the body is parsed as HTML; the headline and button labels are shown as plain text.
        bodyView.setText(FormatUtil.fromHtml(bodyId));
        negativeButton.setText(negativeButtonText);
        positiveButton.setText(positiveButtonText);
    }

    /**
     * Called by the click listeners after the click is logged; each implementation decides whether
     * to dismiss.
     */
    protected abstract void onPositiveClick();

    protected abstract void onNegativeClick();
}
