/*
 * Writes each BillerType in the captured list with BillerTypeDao.createOrUpdate when call() is
 * invoked.
 */
package com.branevex.sync;

import com.branevex.db.BillerTypeDao;
import com.branevex.db.model.BillerType;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$14
	implements Callable<Void>
{

	SyncUtils$14(List list, BillerTypeDao billertypedao)
	{
		finalBillerTypes = list;
		billerTypeDao = billertypedao;
	}

	public final Void call()
		throws Exception
	{
		BillerType billertype;
		// The local variable is assigned in the body and used by the update clause, so each
		// element is written once per call.
		for(Iterator iterator = finalBillerTypes.iterator(); iterator.hasNext(); billerTypeDao.createOrUpdate(billertype))
			billertype = (BillerType)iterator.next();

		return null;
	}

	final BillerTypeDao billerTypeDao;
	final List finalBillerTypes;
}
