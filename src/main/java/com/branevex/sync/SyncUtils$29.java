/*
 * Marks each SplitGroup in the unsynced list as synced and writes it back with
 * SplitGroupDao.update(group, false).
 */
package com.branevex.sync;

import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.SplitGroup;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$29
	implements Callable<Void>
{

	SyncUtils$29(List list, SplitGroupDao splitgroupdao)
	{
		splitGroupsUnsynced = list;
		splitGroupDao = splitgroupdao;
	}

	public final Void call()
		throws Exception
	{
		SplitGroup splitgroup;
		// The body sets the flag so that the update in the loop header persists it, and the group
		// objects in the caller's list are changed in place.
		for(Iterator iterator = splitGroupsUnsynced.iterator(); iterator.hasNext(); splitGroupDao.update(splitgroup, false))
		{
			splitgroup = (SplitGroup)iterator.next();
			splitgroup.setSynced(true);
		}

		return null;
	}

	final SplitGroupDao splitGroupDao;
	final List splitGroupsUnsynced;
}
