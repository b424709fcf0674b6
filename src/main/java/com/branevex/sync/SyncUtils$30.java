/*
 * Sets synced on each SplitGroupMember in the captured list and saves it through
 * SplitGroupMemberDao.update(member, false).
 */
package com.branevex.sync;

import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.SplitGroupMember;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$30
	implements Callable<Void>
{

	SyncUtils$30(List list, SplitGroupMemberDao splitgroupmemberdao)
	{
		splitGroupMembersUnsynced = list;
		splitGroupMemberDao = splitgroupmemberdao;
	}

	public final Void call()
		throws Exception
	{
		SplitGroupMember splitgroupmember;
		// For each element the loop casts it, sets the flag in the body, then runs the header's
		// update before the next hasNext, and an empty list leaves the DAO untouched.
		for(Iterator iterator = splitGroupMembersUnsynced.iterator(); iterator.hasNext(); splitGroupMemberDao.update(splitgroupmember, false))
		{
			splitgroupmember = (SplitGroupMember)iterator.next();
			// The flag is set on the caller's own objects, so they read as synced even after
			// call() returns.
			splitgroupmember.setSynced(true);
		}

		return null;
	}

	final SplitGroupMemberDao splitGroupMemberDao;
	final List splitGroupMembersUnsynced;
}
