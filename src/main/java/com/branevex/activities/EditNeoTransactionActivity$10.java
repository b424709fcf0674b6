/*
 * Stores the merchant picked from a suggestion list in the activity's selectedMerchantName field.
 * The item's toString text is stored, and a null item sets the field to null.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

class EditNeoTransactionActivity$10
  implements AdapterView.OnItemClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$10(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    EditNeoTransactionActivity editActivity = this.activity;
    String merchantName;
    if (parent.getItemAtPosition(position) != null)
      merchantName = parent.getItemAtPosition(position).toString();
    else
      merchantName = null;
    editActivity.selectedMerchantName = merchantName;
  }
}
