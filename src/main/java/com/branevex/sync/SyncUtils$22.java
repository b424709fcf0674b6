/*
 * Writes each WalletType from the captured list via WalletTypeDao.createOrUpdate when call() runs.
 */
package com.branevex.sync;

import com.branevex.db.WalletTypeDao;
import com.branevex.db.model.WalletType;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$22
	implements Callable<Void>
{

	SyncUtils$22(List list, WalletTypeDao wallettypedao)
	{
		finalwalletTypes = list;
		walletTypeDao = wallettypedao;
	}

	public final Void call()
		throws Exception
	{
		WalletType wallettype;
		// Elements are written in list order, and an exception from any write stops the loop and
		// propagates, leaving later types unwritten.
		for(Iterator iterator = finalwalletTypes.iterator(); iterator.hasNext(); walletTypeDao.createOrUpdate(wallettype))
			wallettype = (WalletType)iterator.next();

		return null;
	}

	final List finalwalletTypes;
	final WalletTypeDao walletTypeDao;
}
