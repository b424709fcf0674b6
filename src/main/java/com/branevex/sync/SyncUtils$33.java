/*
 * Applies incoming SplitGroup records: each one is flagged synced and upserted, and its
 * contact_search row is removed when the group turns deleted and added when a non-adhoc group is
 * new. A group picture request is submitted when a picture is present, and the ids of groups
 * needing a reminder are appended to a list the caller supplies. Each group's stored row is read
 * before the write, so every comparison sees the previous state.
 */
package com.branevex.sync;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.SplitGroup;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$33
	implements Callable<Void>
{

	SyncUtils$33(List list, SplitGroupDao splitgroupdao, Context ctx, ConnectionSource connectionsource, List reminderIdList)
	{
		splitGroups = list;
		splitGroupDao = splitgroupdao;
		context = ctx;
		connectionSource = connectionsource;
		splitGroupIdListToSendReminders = reminderIdList;
	}

	public final Void call()
		throws Exception
	{
		SplitGroup splitgroup;
		for(Iterator iterator = splitGroups.iterator(); iterator.hasNext();)
		{
			splitgroup = (SplitGroup)iterator.next();
			// This read must come before createOrUpdate below, because both the deletion test and
			// the reminder test compare against the old row.
			SplitGroup splitgroupFromDb = (SplitGroup)splitGroupDao.queryForId(splitgroup.getSplitGroupId());
			splitgroup.setSynced(true);
			if(splitgroupFromDb != null)
			{
				Log.i("SyncUtils", (new StringBuilder("sg.getLastReminderDate():")).append(splitgroup.getLastReminderDate()).append(", sgFromDb.getLastReminderDate():").append(splitgroupFromDb.getLastReminderDate()).toString());
				// The contact_search row is removed only when the group changes from not deleted
				// to deleted, and a group that was already deleted is left alone.
				if(!splitgroupFromDb.isDeleted() && splitgroup.isDeleted())
				{
					splitGroupDao.executeRaw("delete from contact_search where split_group_id=?", splitgroup.getSplitGroupId());
				}
			} else
			{
				Log.i("SyncUtils", (new StringBuilder("sg.getLastReminderDate():")).append(splitgroup.getLastReminderDate()).toString());
			}
			// The write comes after the deletion check and before the insert check, but both
			// checks use splitgroupFromDb rather than the newly stored row.
			splitGroupDao.createOrUpdate(splitgroup, false);
			// Only a group absent before this call gets a search entry, and adhoc groups never do,
			// so an existing group that is renamed keeps its old search name.
			if(splitgroupFromDb == null && !splitgroup.isAdhoc())
				splitGroupDao.executeRaw("insert into contact_search (name, split_group_id) values (?, ?)", splitgroup.getGroupName(), splitgroup.getSplitGroupId());
			if(splitgroup.isGroupProfilePicPresent())
			{
				// For each group with a picture, the preference flag is set before the cloud file
				// request is submitted.
				Utils.putBoolean(context, "PROPERTY_DOWNLOAD_GROUP_PIC_ATTACHMENTS", true);
				Utils.submitGroupProfileCloudFileRequest(connectionSource, context, splitgroup.getSplitGroupId(), true);
			}
			// remind for new groups without a reminder date, or when the server has a newer reminder date
			if((splitgroupFromDb == null && splitgroup.getLastReminderDate() == 0L) || (splitgroupFromDb != null && splitgroup.getLastReminderDate() > splitgroupFromDb.getLastReminderDate()))
				splitGroupIdListToSendReminders.add(splitgroup.getSplitGroupId());
		}

		return null;
	}

	final ConnectionSource connectionSource;
	final Context context;
	/**
	 * call() appends to this list and never clears it, so ids accumulate across invocations and
	 * the same id can appear more than once.
	 */
	final List splitGroupIdListToSendReminders;
	final SplitGroupDao splitGroupDao;
	final List splitGroups;
}
