/*
 * Keeps the split option in step with a compound button: checked turns split off and shows the
 * disabled icon, unchecked turns it on and shows the active icon.
 */
package com.branevex.activities;

import android.widget.CompoundButton;

import com.branevex.whizlib.R;

class EditNeoTransactionActivity$4
  implements CompoundButton.OnCheckedChangeListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$4(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    if (isChecked)
    {
      // Both branches set the flag and the icon together, so the two agree after each call.
      this.activity.splitButtonEnabled = false;
      this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
      return;
    }
    this.activity.splitButtonEnabled = true;
    this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_active));
  }
}
