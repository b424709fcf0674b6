/*
 * Saves each UserWalletTxn held in the captured list using UserWalletTxnDao.createOrUpdate, then
 * returns null as Callable<Void> requires.
 */
package com.branevex.sync;

import com.branevex.db.UserWalletTxnDao;
import com.branevex.db.model.UserWalletTxn;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$24
	implements Callable<Void>
{

	SyncUtils$24(List list, UserWalletTxnDao userwallettxndao)
	{
		finaluserWalletTxns = list;
		userWalletTxnDao = userwallettxndao;
	}

	public final Void call()
		throws Exception
	{
		UserWalletTxn userwallettxn;
		// The list is only read through its iterator, and with standard lists a change made by
		// others during iteration may throw ConcurrentModificationException.
		for(Iterator iterator = finaluserWalletTxns.iterator(); iterator.hasNext(); userWalletTxnDao.createOrUpdate(userwallettxn))
			userwallettxn = (UserWalletTxn)iterator.next();

		return null;
	}

	final List finaluserWalletTxns;
	final UserWalletTxnDao userWalletTxnDao;
}
