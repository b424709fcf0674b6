/*
 * Orders user accounts by ascending id, comparing the values getId returns with their own
 * compareTo.
 */
package com.branevex.activities;

import com.branevex.db.model.UserAccount;

import java.util.Comparator;

class EditNeoTransactionActivity$8
  implements Comparator<UserAccount>
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$8(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public int compare(UserAccount account, UserAccount otherAccount)
  {
    return account.getId().compareTo(otherAccount.getId());
  }
}
