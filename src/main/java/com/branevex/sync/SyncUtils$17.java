/*
 * Sets the synced flag on every UserNotification in the captured list and persists each one with
 * UserNotificationDao.update(notification, false).
 */
package com.branevex.sync;

import com.branevex.db.UserNotificationDao;
import com.branevex.db.model.UserNotification;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$17
	implements Callable<Void>
{

	SyncUtils$17(List list, UserNotificationDao usernotificationdao)
	{
		unList = list;
		unDao = usernotificationdao;
	}

	public final Void call()
		throws Exception
	{
		UserNotification usernotification;
		// Order matters: the body sets synced before the header's update runs, and reversing them
		// would save each row without the flag.
		for(Iterator iterator = unList.iterator(); iterator.hasNext(); unDao.update(usernotification, false))
		{
			usernotification = (UserNotification)iterator.next();
			usernotification.setSynced(true);
		}

		return null;
	}

	final UserNotificationDao unDao;
	final List unList;
}
