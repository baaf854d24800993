/*
 * Builds a dialog fragment that shows a custom layout explaining that ad blocking is off for a
 * given domain. The static factory stores the domain in the fragment arguments, and onCreateDialog
 * reads it back to fill in the description. Both clickable views only dismiss the dialog.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;

/**
 * Informs the user that the adblocker is turned off for a whitelisted site.
 */
public class AdblockerDisabledByWhitelistDialog extends BaseAlrarelDialogFragment {

    public static final String TAG = AdblockerDisabledByWhitelistDialog.class.getSimpleName();
    public static final String DIALOG_TAG = "ad_blocker_disabled_by_whitelist";
    private static final String DOMAIN = "domain";

    /**
     * Keeping the domain in the arguments Bundle, not a field, lets the framework restore it when
     * it recreates the fragment.
     */
    public static AdblockerDisabledByWhitelistDialog getInstance(String domain) {
        Bundle bundle = new Bundle();
        bundle.putString(DOMAIN, domain);
        AdblockerDisabledByWhitelistDialog dialog = new AdblockerDisabledByWhitelistDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        View rootView = View.inflate(getContext(), R.layout.dialog_adblock_disabled_by_whitelist, null);

        Button contactSupportButton = (Button) rootView.findViewById(R.id.dialog_adblock_disabled_by_whitelist_button);
        // Neither listener passes a result anywhere; each one just closes the dialog.
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null or empty domain skips the update, so the layout's default description text stays
        // as it is.
        String domain = this.getArguments().getString(DOMAIN);
        if (!TextUtils.isEmpty(domain)) {
            TextView explanationText = (TextView) rootView.findViewById(R.id.dialog_adblock_disabled_by_whitelist_description);
            explanationText.setText(getString(R.string.adblock_turned_off_for_site_explanation, domain));
        }

        alertBuilder.setView(rootView);
        return alertBuilder.create();
    }

    @Override
    public String getDialogTag() {
        // Returns the fixed string, not TAG, which holds the class's simple name.
        return DIALOG_TAG;
    }
}
