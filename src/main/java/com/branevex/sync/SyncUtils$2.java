/*
 * Marks each PkgInfo in the unsynced list as synced and upserts it through
 * PkgInfoDao.createOrUpdate(pkginfo, false).
 */
package com.branevex.sync;

import com.branevex.db.PkgInfoDao;
import com.branevex.db.model.PkgInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$2
	implements Callable<Void>
{

	SyncUtils$2(List list, PkgInfoDao pkginfodao)
	{
		unsyncedPkgs = list;
		pkgInfoDao = pkginfodao;
	}

	public final Void call()
		throws Exception
	{
		PkgInfo pkginfo;
		// Unlike the plain PkgInfo upsert batch, this loop sets the flag first and passes false,
		// so each element is saved only after it is flagged.
		for(Iterator iterator = unsyncedPkgs.iterator(); iterator.hasNext(); pkgInfoDao.createOrUpdate(pkginfo, false))
		{
			pkginfo = (PkgInfo)iterator.next();
			pkginfo.setSynced(true);
		}

		return null;
	}

	final PkgInfoDao pkgInfoDao;
	final List unsyncedPkgs;
}
