/*
 * Dialog for choosing the transaction date. It opens on the activity's current date, or on today
 * when none is set, and blocks days after today. A chosen date is written back to the activity's
 * date field and label.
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

public class EditNeoTransactionActivity$DatePickerFragment extends DialogFragment
  implements DatePickerDialog.OnDateSetListener
{
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Calendar calendar = Calendar.getInstance();
    EditNeoTransactionActivity activity = (EditNeoTransactionActivity)getActivity();
    if (activity.txnDate != null)
      calendar.setTime(activity.txnDate);
    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, which
    // matches what DatePickerDialog expects.
    int year = calendar.get(1);
    int month = calendar.get(2);
    int day = calendar.get(5);
    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    return datePickerDialog;
  }

  public void onDateSet(DatePicker datePicker, int year, int month, int day)
  {
    // The new calendar keeps the current time of day, so the stored date carries that time rather
    // than midnight.
    Calendar calendar = Calendar.getInstance();
    calendar.set(2, month);
    calendar.set(1, year);
    calendar.set(5, day);
    // A date after now is dropped without changing the activity.
    if (DateUtils.isAfter(calendar.getTime(), new Date()))
      return;
    EditNeoTransactionActivity activity = (EditNeoTransactionActivity)getActivity();
    activity.txnDate = calendar.getTime();
    activity.txnDateTV.setText(DateUtils.formatDate(activity.txnDate));
  }
}
