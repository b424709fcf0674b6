/*
 * Writes a batch of synced user transactions and, when supplied, user accounts through their DAOs
 * inside one Callable whose result is always null. Transactions are passed only to update, while
 * accounts go to createOrUpdate.
 */
package com.branevex.sync;

import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$9
  implements Callable<Void>
{
  final UserTransactionDao dao;
  final UserAccountDao uaDao;
  final List uaList;
  final List utList;

  SyncUtils$9(List utList, UserTransactionDao dao, List uaList, UserAccountDao uaDao)
  {
    this.utList = utList;
    this.dao = dao;
    this.uaList = uaList;
    this.uaDao = uaDao;
  }

  @Override
  public final Void call()
    throws Exception
  {
    Iterator transactionIterator = this.utList.iterator();
    while (transactionIterator.hasNext())
    {
      UserTransaction transaction = (UserTransaction)transactionIterator.next();
      this.dao.update(transaction);
    }
    // The account list is optional and null skips account writes; utList has no such check and
    // must be non-null.
    if (this.uaList != null)
    {
      Iterator accountIterator = this.uaList.iterator();
      while (accountIterator.hasNext())
      {
        UserAccount account = (UserAccount)accountIterator.next();
        this.uaDao.createOrUpdate(account);
      }
    }
    return null;
  }
}
