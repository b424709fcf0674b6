/*
 * Watches the amount field and passes each parsed value to the split fragment while a split
 * fragment exists. Text is stripped to digits and dots before parsing. A parse failure is only
 * logged. A split that rejects the amount raises a warning dialog, and a flag kept on the activity
 * stops it from appearing more than once.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class EditNeoTransactionActivity$1
  implements TextWatcher
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$1(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void afterTextChanged(Editable editable)
  {
  }

  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (this.activity.splitNewGroupFragment != null)
      try
      {
        // Every character other than a digit or dot is removed, so "1,250.50" parses as 1250.5,
        // while empty text or "1.2.3" throws NumberFormatException.
        double amount = Double.parseDouble(text.toString().replaceAll("[^0-9\\.]+", ""));
        try
        {
          this.activity.splitNewGroupFragment.setSplitAmount(amount);
          return;
        }
        catch (RuntimeException splitException)
        {
          // The split could not take the new amount; warn the user only once.
          if (!this.activity.splitAmountChangedWarningIssued)
          {
            new AlertDialog.Builder(this.activity).setTitle("Warning").setMessage("Since the split is unequal you need to adjust the expense split before you save this transaction.").setNeutralButton("OK", new EditNeoTransactionActivity$1$1(this)).show();
            // Set after the dialog is shown, so later amount edits on this screen skip the
            // warning.
            this.activity.splitAmountChangedWarningIssued = true;
          }
        }
      }
      catch (NumberFormatException numberFormatException)
      {
        // Unparseable amounts leave the split untouched and are only logged.
        Log.e("WhizLib", "", numberFormatException);
      }
  }
}
