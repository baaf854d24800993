package com.alrarel.browser.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for the date of birth. The host activity implements
 * {@link DatePickerFragmentListener} and is told the picked date (month zero-based, as Calendar).
 * With no initial date (0 or -1) the picker starts at today.
 */
public class AlraRelDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = AlraRelDatePickerDialog.class.getSimpleName();
    private static final String INITIAL_DATE = "initial_date";

    private long date;

    public interface DatePickerFragmentListener {
        void onDateSet(int year, int month, int day);
    }

    public static AlraRelDatePickerDialog newInstance(long initialDate) {
        AlraRelDatePickerDialog dialog = new AlraRelDatePickerDialog();
        setInitialDate(dialog, initialDate);
        return dialog;
    }

    public static void setInitialDate(AlraRelDatePickerDialog dialog, long initialDate) {
        Bundle args = new Bundle();
        args.putLong(INITIAL_DATE, initialDate);
        dialog.setArguments(args);
        dialog.date = initialDate;
    }

    /**
     * Moves the picker to the date; before the dialog is created it becomes its start date.
     */
    public void setDate(long date) {
        this.date = date;
        Dialog dialog = getDialog();
        if (dialog instanceof DatePickerDialog) {
            Calendar c = toCalendar(date);
            ((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if ((date == 0 || date == -1) && getArguments() != null) {
            date = getArguments().getLong(INITIAL_DATE);
        }
        Calendar c = toCalendar(date);
        return new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (getActivity() instanceof DatePickerFragmentListener) {
            ((DatePickerFragmentListener) getActivity()).onDateSet(year, month, day);
        }
    }

    private static Calendar toCalendar(long date) {
        Calendar c = Calendar.getInstance();
        if (date != 0 && date != -1) {
            c.setTimeInMillis(date);
        }
        return c;
    }
}
