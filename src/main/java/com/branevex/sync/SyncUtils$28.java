/*
 * Stores every UserReferrer in the captured list with UserReferrerDao.createOrUpdate when call()
 * executes.
 */
package com.branevex.sync;

import com.branevex.db.UserReferrerDao;
import com.branevex.db.model.UserReferrer;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$28
	implements Callable<Void>
{

	SyncUtils$28(List list, UserReferrerDao userreferrerdao)
	{
		finalUserReferrers = list;
		userReferrerDao = userreferrerdao;
	}

	public final Void call()
		throws Exception
	{
		UserReferrer userreferrer;
		// The DAO and list come from the constructor, and call() keeps no other state, so calling
		// it again rewrites the same referrers.
		for(Iterator iterator = finalUserReferrers.iterator(); iterator.hasNext(); userReferrerDao.createOrUpdate(userreferrer))
			userreferrer = (UserReferrer)iterator.next();

		return null;
	}

	final List finalUserReferrers;
	final UserReferrerDao userReferrerDao;
}
