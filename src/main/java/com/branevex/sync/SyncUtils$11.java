/*
 * Upserts each Bank in the captured list through BankDao.createOrUpdate when call() runs.
 */
package com.branevex.sync;

import com.branevex.db.BankDao;
import com.branevex.db.model.Bank;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$11
	implements Callable<Void>
{

	SyncUtils$11(List list, BankDao bankdao)
	{
		finalBanks = list;
		bankDao = bankdao;
	}

	public final Void call()
		throws Exception
	{
		Bank bank;
		// Elements are cast to Bank, so any other element type throws ClassCastException at that
		// point, after the earlier elements were written.
		for(Iterator iterator = finalBanks.iterator(); iterator.hasNext(); bankDao.createOrUpdate(bank))
			bank = (Bank)iterator.next();

		return null;
	}

	final BankDao bankDao;
	final List finalBanks;
}
