/*
 * Upserts the Biller list held by this Callable via BillerDao.createOrUpdate, returning null
 * because the result type is Void.
 */
package com.branevex.sync;

import com.branevex.db.BillerDao;
import com.branevex.db.model.Biller;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$13
	implements Callable<Void>
{

	SyncUtils$13(List list, BillerDao billerdao)
	{
		finalBillers = list;
		billerDao = billerdao;
	}

	public final Void call()
		throws Exception
	{
		Biller biller;
		// Iteration follows the list's own order, and a null list throws NullPointerException on
		// iterator().
		for(Iterator iterator = finalBillers.iterator(); iterator.hasNext(); billerDao.createOrUpdate(biller))
			biller = (Biller)iterator.next();

		return null;
	}

	final BillerDao billerDao;
	final List finalBillers;
}
