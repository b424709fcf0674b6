/*
 * Stores the hour and minute picked in a TimePickerDialog on the activity and refreshes its time
 * display.
 */
package com.library.hdfclibrary.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements
        TimePickerDialog.OnTimeSetListener {

    final LibraryMainActivity activity;

    TimeSetListener(LibraryMainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay,
                          int minute) {
        // hourOfDay is in 0–23 form, e.g. 3 pm arrives as 15, and minute is in 0–59.
        activity.pHour = hourOfDay;
        activity.pMinute = minute;

        activity.updateDisplayTime();
    }
}
