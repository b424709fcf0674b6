/*
 * Merges incoming categories with the stored ones, recomputes ordering weights over the merged
 * list, and upserts the result. Stored categories missing from the incoming list are rewritten
 * too, without the synced flag being set on them.
 */
package com.branevex.sync;

import com.branevex.Utils;
import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$19
	implements Callable<Void>
{

	SyncUtils$19(CategoryDao categorydao, List list)
	{
		catDao = categorydao;
		finalCategories = list;
	}

	public final Void call()
		throws Exception
	{
		// The merge starts from every stored row, and each matched stored row is removed below so
		// that its incoming version takes its place.
		List list = catDao.queryForAll();
		Category category;
		Category storedCategory;
		// carry local id, ordering weight and text-image flag over from categories already stored
		for(Iterator iterator = finalCategories.iterator(); iterator.hasNext();)
		{
			category = (Category)iterator.next();
			category.setSynced(true);
			// Lookup uses the category id of the incoming object, and a null result marks a new
			// category, which keeps its own id and weight.
			storedCategory = catDao.getCategoryById(category.getCategoryId());
			if(storedCategory != null)
			{
				category.setId(storedCategory.getId());
				category.setUserOrderPriorityWeight(storedCategory.getUserOrderPriorityWeight());
				category.setTextImage(storedCategory.isTextImage());
				list.remove(storedCategory);
			}
		}

		// Example: with 3 stored rows and 2 incoming, of which 1 matches, the list holds 2 stored
		// plus 2 incoming, 4 in all.
		list.addAll(finalCategories);
		Category weightedCategory;
		// What gets written is the collection returned by populateUserOrderPriorityWeight, not the
		// merged list itself.
		for(Iterator weightedIterator = Utils.populateUserOrderPriorityWeight(list).iterator(); weightedIterator.hasNext(); catDao.createOrUpdate(weightedCategory, false))
			weightedCategory = (Category)weightedIterator.next();

		return null;
	}

	final CategoryDao catDao;
	final List finalCategories;
}
