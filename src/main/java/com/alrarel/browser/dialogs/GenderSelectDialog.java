package com.alrarel.browser.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.alrarel.browser.R;
import com.alrarel.browser.models.user_profile.Gender;

/**
 * Lets the user pick a gender; the current one is checked. The host activity implements
 * {@link GenderSelectionListener} and is told the pick.
 */
public class GenderSelectDialog extends DialogFragment {

    private static final String TAG = GenderSelectDialog.class.getSimpleName();
    private static final String SELECTED_GENDER = "selected_gender";

    public interface GenderSelectionListener {
        void onGenderSelected(Gender gender);
    }

    public static GenderSelectDialog newInstance(Gender selected) {
        GenderSelectDialog dialog = new GenderSelectDialog();
        Bundle args = new Bundle();
        args.putString(SELECTED_GENDER, selected == null ? Gender.NOT_SPECIFIED.name() : selected.name());
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Gender[] genders = Gender.values();
        Gender selected = Gender.fromString(getArguments() == null ? null : getArguments().getString(SELECTED_GENDER));
        CharSequence[] labels = new CharSequence[genders.length];
        for (int i = 0; i < genders.length; i++) {
            labels[i] = getString(genders[i].getGenderRes());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gender)
                .setSingleChoiceItems(labels, selected.ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof GenderSelectionListener) {
                            ((GenderSelectionListener) getActivity()).onGenderSelected(genders[which]);
                        }
                        dismiss();
                    }
                })
                .create();
    }
}
