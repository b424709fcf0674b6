/*
 * Makes a click on a view flip the spend type switch to the opposite state. setChecked notifies
 * the switch's own change listener when the state actually differs.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.Switch;

class EditNeoTransactionActivity$5
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$5(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    Switch spendTypeSwitch = this.activity.spendTypeSwitch;
    boolean checked;
    if (!this.activity.spendTypeSwitch.isChecked())
    {
      checked = true;
    }
    else
    {
      checked = false;
    }
    spendTypeSwitch.setChecked(checked);
  }
}
