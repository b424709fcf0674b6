/*
 * Flags each SplitTransactionData in the unsynced list as synced and persists it with
 * SplitTransactionDataDao.update(data, false).
 */
package com.branevex.sync;

import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.model.SplitTransactionData;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$31
	implements Callable<Void>
{

	SyncUtils$31(List list, SplitTransactionDataDao splittransactiondatadao)
	{
		stdsUnsynced = list;
		splitTransactionDataDao = splittransactiondatadao;
	}

	public final Void call()
		throws Exception
	{
		SplitTransactionData splittransactiondata;
		// This loop uses update rather than createOrUpdate, like the other flag-then-update
		// batches, and the flag must be set before the header call or the row is written without
		// it.
		for(Iterator iterator = stdsUnsynced.iterator(); iterator.hasNext(); splitTransactionDataDao.update(splittransactiondata, false))
		{
			splittransactiondata = (SplitTransactionData)iterator.next();
			splittransactiondata.setSynced(true);
		}

		return null;
	}

	final SplitTransactionDataDao splitTransactionDataDao;
	final List stdsUnsynced;
}
