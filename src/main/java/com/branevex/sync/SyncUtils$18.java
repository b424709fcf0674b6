/*
 * Marks each Category in the list as synced and upserts it with
 * CategoryDao.createOrUpdate(category, false).
 */
package com.branevex.sync;

import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$18
	implements Callable<Void>
{

	SyncUtils$18(List list, CategoryDao categorydao)
	{
		finalUpdateList = list;
		catDao = categorydao;
	}

	public final Void call()
		throws Exception
	{
		Category category;
		// Unlike the update-only batches, this loop uses createOrUpdate, and it sets the synced
		// flag before each write.
		for(Iterator iterator = finalUpdateList.iterator(); iterator.hasNext(); catDao.createOrUpdate(category, false))
		{
			category = (Category)iterator.next();
			category.setSynced(true);
		}

		return null;
	}

	final CategoryDao catDao;
	final List finalUpdateList;
}
