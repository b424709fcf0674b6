package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

/**
 * Click handler for the OK view inside the split intro dialog's custom layout; because it is not a
 * dialog button, it closes the dialog itself before opening the split flow.
 */
class EditNeoTransactionActivity$2$2
  implements View.OnClickListener
{
  final EditNeoTransactionActivity$2 this$1;
  final AlertDialog alertDialog;

  EditNeoTransactionActivity$2$2(EditNeoTransactionActivity$2 outer, AlertDialog alertDialog)
  {
    this.this$1 = outer;
    this.alertDialog = alertDialog;
  }

  public void onClick(View view)
  {
    this.alertDialog.dismiss();
    this.this$1.activity.splitButtonClicked();
  }
}
