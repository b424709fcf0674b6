/*
 * Upserts the MerchantCategory values of a TreeMap through MerchantCategoryDao.createOrUpdate,
 * using only the values and ignoring the keys.
 */
package com.branevex.sync;

import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.model.MerchantCategory;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Callable;

final class SyncUtils$3
	implements Callable<Void>
{

	SyncUtils$3(TreeMap treemap, MerchantCategoryDao merchantcategorydao)
	{
		vendorMap = treemap;
		mcDao = merchantcategorydao;
	}

	public final Void call()
		throws Exception
	{
		MerchantCategory merchantcategory;
		// TreeMap.values() iterates in ascending key order, so categories are written sorted by
		// key, and since each key holds one value, entries sharing a key were already collapsed.
		for(Iterator iterator = vendorMap.values().iterator(); iterator.hasNext(); mcDao.createOrUpdate(merchantcategory))
			merchantcategory = (MerchantCategory)iterator.next();

		return null;
	}

	final MerchantCategoryDao mcDao;
	final TreeMap vendorMap;
}
