/*
 * Upserts every Coupons object in the list given to the constructor using
 * CouponsDao.createOrUpdate.
 */
package com.branevex.sync;

import com.branevex.db.CouponsDao;
import com.branevex.db.model.Coupons;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$25
	implements Callable<Void>
{

	SyncUtils$25(List list, CouponsDao couponsdao)
	{
		finalcoupons = list;
		couponDao = couponsdao;
	}

	public final Void call()
		throws Exception
	{
		Coupons coupons;
		// Each element is cast to Coupons in the body, then written by the update clause before
		// the next hasNext check.
		for(Iterator iterator = finalcoupons.iterator(); iterator.hasNext(); couponDao.createOrUpdate(coupons))
			coupons = (Coupons)iterator.next();

		return null;
	}

	final CouponsDao couponDao;
	final List finalcoupons;
}
