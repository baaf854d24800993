/*
 * Collects a birth year and a gender from the user and sends them as a profile update.
 * onCreateDialog only inflates the layout and registers the fragment as the show listener; onShow
 * then finds the views, fills the year spinner and wires the listeners, so the controls are set up
 * only once the dialog is shown. validateInputs keeps the done button disabled until both a real
 * year and a gender are chosen, and the done handler builds the birth date from that year.
 * Showing, completing, failing and cancelling are each counted.
 */
package com.alrarel.browser.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.UserProfileManager;
import com.alrarel.browser.models.user_profile.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SurveyDialog extends BaseAlrarelDialogFragment {
    public static final String TAG = SurveyDialog.class.getSimpleName();

    /**
     * The spinner lists years from START_YEAR down to one above END_YEAR, newest first: 2005 down
     * to 1951, 55 entries.
     */
    private static int START_YEAR = 2005;
    private static int END_YEAR = 1950;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_survey, null);
        Dialog surveyDialog = new AlertDialog.Builder(getActivity())
        .setView(rootView)
        .create();
        surveyDialog.setOnShowListener(this);
        return surveyDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        final Dialog dialog = (Dialog)dialogInterface;
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.birth_year_spinner);
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_gender);
        final Button doneButton = (Button) dialog.findViewById(R.id.done_button);

        List<String> birthYears = new ArrayList<>();
        // Position 0 holds the select-year prompt, which does not parse as a number, so
        // validateInputs treats it as no choice.
        birthYears.add(getResources().getString(R.string.select_year));
        for (int year = START_YEAR; year > END_YEAR; year--) {
            birthYears.add(Integer.toString(year));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, birthYears);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Starts disabled; only validateInputs enables it, after any change to the year or gender.
        doneButton.setEnabled(false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validateInputs(spinner, radioGroup, doneButton);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                validateInputs(spinner, radioGroup, doneButton);
            }
        });

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> validateInputs(spinner, radioGroup, doneButton));

        doneButton.setOnClickListener(view -> {
            // The button is enabled only while the selection parses as a year, so parseInt below
            // does not get the prompt.
            final String year = spinner.getSelectedItem().toString();
            final int genderSelectionId = radioGroup.getCheckedRadioButtonId();
            // The gender that is sent and counted is the visible label of the checked button.
            final String gender = ((RadioButton)dialog.findViewById(genderSelectionId))
                    .getText().toString();
            Calendar calendar = Calendar.getInstance();
            // The birth date becomes January 1 of the chosen year at midnight local time; Calendar
            // months start at 0, so 0 is January.
            calendar.set(Integer.parseInt(year, 10), 0, 1, 0, 0, 0);

            UserProfileManager.updateProfileData(new UserProfile.Builder()
                    .setDateOfBirth(calendar.getTimeInMillis())
                    .setGender(gender)
                    .build(), () -> {
                // on success
                CounterClient.count(TrackingStrings.SURVEY_DIALOG.value(), TrackingStrings.COMPLETED.value(), gender, year);
            }, () -> {
                // on failure
                CounterClient.count(TrackingStrings.SURVEY_DIALOG, TrackingStrings.FAILURE);
            });
            // Dismisses without depending on which callback ran; the outcome is only counted.
            dismiss();
        });
        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            CounterClient.count(TrackingStrings.SURVEY_DIALOG, TrackingStrings.CANCEL);
            dismiss();
        });
        // A tap outside does not close the survey; the cancel button is the counted way out.
        dialog.setCanceledOnTouchOutside(false);

        CounterClient.count(TrackingStrings.SURVEY_DIALOG, TrackingStrings.SHOWN);
    }

    private void validateInputs(Spinner spinner, RadioGroup radioGroup, Button doneButton) {
        int yearSelection;
        try {
            // The prompt entry fails to parse and becomes -1, and getCheckedRadioButtonId returns
            // -1 when no gender is checked, so a missing year or gender disables the button.
            yearSelection = Integer.parseInt(spinner.getSelectedItem().toString(), 10);
        } catch (NumberFormatException ex) {
            yearSelection = -1;
        }
        int genderSelection = radioGroup.getCheckedRadioButtonId();
        if (yearSelection <= -1 || genderSelection <= -1) {
            doneButton.setEnabled(false);
        } else {
            doneButton.setEnabled(true);
        }
    }
}
