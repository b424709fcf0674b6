/*
 * Marks every UserBill in the captured list as synced and saves it with UserBillDao.update,
 * passing false as the second argument.
 */
package com.branevex.sync;

import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$15
	implements Callable<Void>
{

	SyncUtils$15(List list, UserBillDao userbilldao)
	{
		ubList = list;
		ubDao = userbilldao;
	}

	public final Void call()
		throws Exception
	{
		UserBill userbill;
		// The body's setSynced(true) runs before the update in the update clause, so the stored
		// row carries the synced flag.
		for(Iterator iterator = ubList.iterator(); iterator.hasNext(); ubDao.update(userbill, false))
		{
			userbill = (UserBill)iterator.next();
			userbill.setSynced(true);
		}

		return null;
	}

	final UserBillDao ubDao;
	final List ubList;
}
