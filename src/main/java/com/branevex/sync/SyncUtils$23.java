/*
 * Upserts each UserWallet in the captured list through UserWalletDao.createOrUpdate, without
 * changing the objects first.
 */
package com.branevex.sync;

import com.branevex.db.UserWalletDao;
import com.branevex.db.model.UserWallet;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$23
	implements Callable<Void>
{

	SyncUtils$23(List list, UserWalletDao userwalletdao)
	{
		finaluserWallets = list;
		userWalletDao = userwalletdao;
	}

	public final Void call()
		throws Exception
	{
		UserWallet userwallet;
		// Both references are final and set once in the constructor, so every invocation of call()
		// uses the same list and DAO.
		for(Iterator iterator = finaluserWallets.iterator(); iterator.hasNext(); userWalletDao.createOrUpdate(userwallet))
			userwallet = (UserWallet)iterator.next();

		return null;
	}

	final List finaluserWallets;
	final UserWalletDao userWalletDao;
}
