/*
 * Writes every AppProperty in the captured list through AppPropertyDao.createOrUpdate when call()
 * runs, in iteration order.
 */
package com.branevex.sync;

import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.AppProperty;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$26
	implements Callable<Void>
{

	SyncUtils$26(List list, AppPropertyDao apppropertydao)
	{
		finalappProperties = list;
		appPropertyDao = apppropertydao;
	}

	public final Void call()
		throws Exception
	{
		AppProperty appproperty;
		// Properties are stored as received, with no synced flag set, unlike the batches that call
		// setSynced before writing.
		for(Iterator iterator = finalappProperties.iterator(); iterator.hasNext(); appPropertyDao.createOrUpdate(appproperty))
			appproperty = (AppProperty)iterator.next();

		return null;
	}

	final AppPropertyDao appPropertyDao;
	final List finalappProperties;
}
