/*
 * Handles a tap on the split button. While the SHOW_SPLIT_INTRO preference is true, which is its
 * default, the tap shows an intro dialog whose OK view leads into splitButtonClicked. Otherwise it
 * calls splitButtonClicked directly.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

import com.branevex.Utils;
import com.branevex.whizlib.R;

class EditNeoTransactionActivity$2
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$2(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // The split intro dialog is shown only the first time.
    if (Utils.getBoolean(this.activity.context, "SHOW_SPLIT_INTRO", true))
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
      View dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_split_intro, null);
      builder.setView(dialogView);
      builder.setCancelable(false);
      builder.setOnCancelListener(new EditNeoTransactionActivity$2$1(this));
      AlertDialog alertDialog = builder.create();
      dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new EditNeoTransactionActivity$2$2(this, alertDialog));
      alertDialog.show();
      // Cleared as soon as the dialog is shown, so the intro appears once even if OK is never
      // pressed.
      Utils.putBoolean(this.activity.context, "SHOW_SPLIT_INTRO", false);
      return;
    }
    this.activity.splitButtonClicked();
  }
}
