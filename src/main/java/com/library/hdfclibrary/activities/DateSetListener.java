/*
 * Stores a date picked in a DatePickerDialog on the activity and refreshes its display.
 */
package com.library.hdfclibrary.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.library.hdfclibrary.common.CommonValues;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final LibraryMainActivity activity;

    DateSetListener(LibraryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        activity.pYear = year;
        // The picker's month is zero-based, so 1 is added before the name lookup: a picked March
        // arrives as 2 and is looked up as 3.
        activity.pMonth = CommonValues.getMonthName(monthOfYear + 1);
        activity.pDay = dayOfMonth;

        activity.updateDisplay();
    }
}
