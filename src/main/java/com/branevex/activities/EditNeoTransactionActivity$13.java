/*
 * Forwards a click from the view it is set on to the transaction-type spinner, opening it as if
 * tapped directly.
 */
package com.branevex.activities;

import android.view.View;

class EditNeoTransactionActivity$13
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$13(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.spinnerTxnTypeNames.performClick();
  }
}
