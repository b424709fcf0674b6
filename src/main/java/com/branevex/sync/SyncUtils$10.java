/*
 * Saves a batch of UserTransaction rows with UserTransactionDao.update, then writes the Merchant
 * through MerchantDao, all within one call().
 */
package com.branevex.sync;

import com.branevex.db.MerchantDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.UserTransaction;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$10
	implements Callable<Void>
{

	SyncUtils$10(List list, UserTransactionDao usertransactiondao, MerchantDao merchantdao, Merchant merchant)
	{
		utList = list;
		dao = usertransactiondao;
		mDao = merchantdao;
		m = merchant;
	}

	public final Void call()
		throws Exception
	{
		// Each element is cast and passed to update in the update clause, one write per element in
		// list order.
		for(Iterator iterator = utList.iterator(); iterator.hasNext(); dao.update((UserTransaction)iterator.next()));
		// The merchant is written once, after every transaction in the list, and is written even
		// when the list is empty.
		mDao.update(m);
		return null;
	}

	final UserTransactionDao dao;
	final Merchant m;
	final MerchantDao mDao;
	final List utList;
}
