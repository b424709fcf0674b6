package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.UserAccount;

import java.util.List;

/**
 * Tracks account changes from the account spinner, whose position zero maps to no account, so
 * every later position reads the list entry one below it.
 */
class EditNeoTransactionActivity$11
  implements AdapterView.OnItemSelectedListener
{
  final EditNeoTransactionActivity activity;
  final List uaAdapterList;

  EditNeoTransactionActivity$11(EditNeoTransactionActivity activity, List uaAdapterList)
  {
    this.activity = activity;
    this.uaAdapterList = uaAdapterList;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Position 0 gives -1 and is ignored, keeping any earlier choice; position 3 reads list entry
    // 2.
    int i = position - 1;
    if (i >= 0)
    {
      Log.i("WhizLib", "Setting item selected at: " + i);
      this.activity.modifiedUserAccount = ((UserAccount)this.uaAdapterList.get(i));
      // Only a different account (ids compared ignoring case) stays in modifiedUserAccount and
      // updates the label; choosing the original account again resets it to null.
      if ((this.activity.userAccount == null) || !this.activity.modifiedUserAccount.getId().equalsIgnoreCase(this.activity.userAccount.getId()))
      {
        this.activity.accountNameTV.setText(this.activity.getAccountName(this.activity.modifiedUserAccount));
        return;
      }
      this.activity.modifiedUserAccount = null;
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
