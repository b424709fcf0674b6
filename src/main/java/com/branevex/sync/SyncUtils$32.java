/*
 * Marks every SplitTransaction in the unsynced list as synced and writes each with
 * SplitTransactionDao.update(transaction, false).
 */
package com.branevex.sync;

import com.branevex.db.SplitTransactionDao;
import com.branevex.db.model.SplitTransaction;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$32
	implements Callable<Void>
{

	SyncUtils$32(List list, SplitTransactionDao splittransactiondao)
	{
		stsUnsynced = list;
		splitTransactionDao = splittransactiondao;
	}

	public final Void call()
		throws Exception
	{
		SplitTransaction splittransaction;
		// Each transaction is saved right after its flag is set, so a failure partway through
		// leaves earlier rows written and later ones untouched.
		for(Iterator iterator = stsUnsynced.iterator(); iterator.hasNext(); splitTransactionDao.update(splittransaction, false))
		{
			splittransaction = (SplitTransaction)iterator.next();
			splittransaction.setSynced(true);
		}

		return null;
	}

	final SplitTransactionDao splitTransactionDao;
	final List stsUnsynced;
}
