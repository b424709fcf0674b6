/*
 * Flags each UserBiller in the list as synced and writes it back through UserBillerDao.update,
 * with false as the extra argument.
 */
package com.branevex.sync;

import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserBiller;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$16
	implements Callable<Void>
{

	SyncUtils$16(List list, UserBillerDao userbillerdao)
	{
		ubList = list;
		ubDao = userbillerdao;
	}

	public final Void call()
		throws Exception
	{
		UserBiller userbiller;
		// The flag is set on the in-memory object first, and the update call in the loop header
		// then persists it, once per element.
		for(Iterator iterator = ubList.iterator(); iterator.hasNext(); ubDao.update(userbiller, false))
		{
			userbiller = (UserBiller)iterator.next();
			userbiller.setSynced(true);
		}

		return null;
	}

	final UserBillerDao ubDao;
	final List ubList;
}
