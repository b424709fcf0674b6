/*
 * Upserts every PkgInfo in the list captured at construction through PkgInfoDao.createOrUpdate
 * when call() runs.
 */
package com.branevex.sync;

import com.branevex.db.PkgInfoDao;
import com.branevex.db.model.PkgInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$1
	implements Callable<Void>
{

	SyncUtils$1(List list, PkgInfoDao pkginfodao)
	{
		pkgInfoList = list;
		pkgInfoDao = pkginfodao;
	}

	public final Void call()
		throws Exception
	{
		PkgInfo pkginfo;
		// The upsert is the loop's update clause, so it runs after each element is fetched, and an
		// empty list writes nothing.
		for(Iterator iterator = pkgInfoList.iterator(); iterator.hasNext(); pkgInfoDao.createOrUpdate(pkginfo))
			pkginfo = (PkgInfo)iterator.next();

		return null;
	}

	final List pkgInfoList;
	final PkgInfoDao pkgInfoDao;
}
