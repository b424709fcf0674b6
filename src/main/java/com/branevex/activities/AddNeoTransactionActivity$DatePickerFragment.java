/*
 * Shows a date picker that starts at the activity's txnDate and blocks future days. A picked date
 * is written back to txnDate and its label, and the static dateCalendarUsed flag is set. It reads
 * and writes the host activity's fields directly, so it must be attached to an
 * AddNeoTransactionActivity.
 */
package com.branevex.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.branevex.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AddNeoTransactionActivity$DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public AddNeoTransactionActivity$DatePickerFragment() {
        super();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        AddNeoTransactionActivity activity = ((AddNeoTransactionActivity)this.getActivity());
        // When txnDate is null, the picker opens on today.
        if(activity.txnDate != null) {
            calendar.setTime(activity.txnDate);
        }

        // Calendar field 1 is YEAR, 2 is MONTH (zero-based, so 0 is January), and 5 is
        // DAY_OF_MONTH.
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        DatePickerDialog dialog = new DatePickerDialog(this.getActivity(), this, year, month, day);
        // Caps the picker at the current moment, so later days cannot be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The new calendar keeps the current time of day; only the date fields are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2, month);
        calendar.set(1, year);
        calendar.set(5, day);
        // If DateUtils.isAfter reports the picked time after now, the method returns without
        // touching the activity.
        if((DateUtils.isAfter(calendar.getTime(), new Date()))) {
            return;
        }

        AddNeoTransactionActivity activity = ((AddNeoTransactionActivity)this.getActivity());
        activity.txnDate = calendar.getTime();
        activity.txnDateTV.setText(DateUtils.formatDate(activity.txnDate));
        AddNeoTransactionActivity.dateCalendarUsed = true;
    }
}
