/*
 * Sets synced on each BillPaymentTransactionLog in the captured list and saves it with
 * BillPaymentTransactionLogDao.update(log, false).
 */
package com.branevex.sync;

import com.branevex.db.BillPaymentTransactionLogDao;
import com.branevex.db.model.BillPaymentTransactionLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$21
	implements Callable<Void>
{

	SyncUtils$21(List list, BillPaymentTransactionLogDao billpaymenttransactionlogdao)
	{
		finalLogList = list;
		billPaymentTransactionLogDao = billpaymenttransactionlogdao;
	}

	public final Void call()
		throws Exception
	{
		BillPaymentTransactionLog billpaymenttransactionlog;
		// The body sets the flag and the header's update persists it. If an update throws, the
		// logs after it in the list stay unflagged in memory and unsaved, because the body never
		// reaches them.
		for(Iterator iterator = finalLogList.iterator(); iterator.hasNext(); billPaymentTransactionLogDao.update(billpaymenttransactionlog, false))
		{
			billpaymenttransactionlog = (BillPaymentTransactionLog)iterator.next();
			billpaymenttransactionlog.setSynced(true);
		}

		return null;
	}

	final BillPaymentTransactionLogDao billPaymentTransactionLogDao;
	final List finalLogList;
}
