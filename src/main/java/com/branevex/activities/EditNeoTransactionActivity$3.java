package com.branevex.activities;

import android.view.View;
import android.widget.Switch;

/**
 * Flips the reimbursable switch each time the view it is set on is clicked, so a tap there acts
 * like tapping the switch.
 */
class EditNeoTransactionActivity$3
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$3(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    Switch reimbursableSwitch = this.activity.reimbursableSwitch;
    boolean checked;
    // An unchecked switch becomes checked and a checked one becomes unchecked.
    if (!this.activity.reimbursableSwitch.isChecked())
      checked = true;
    else
      checked = false;
    reimbursableSwitch.setChecked(checked);
  }
}
