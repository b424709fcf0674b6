/*
 * Stores every BankSmsTemplate from the list passed in by calling createOrUpdate on the
 * BankSmsTemplateDao, in list order.
 */
package com.branevex.sync;

import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.model.BankSmsTemplate;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$12
	implements Callable<Void>
{

	SyncUtils$12(List list, BankSmsTemplateDao banksmstemplatedao)
	{
		bankSmsTemplates = list;
		bstDao = banksmstemplatedao;
	}

	public final Void call()
		throws Exception
	{
		BankSmsTemplate banksmstemplate;
		// An exception from any write stops the loop at that element and propagates out of call(),
		// which declares throws Exception.
		for(Iterator iterator = bankSmsTemplates.iterator(); iterator.hasNext(); bstDao.createOrUpdate(banksmstemplate))
			banksmstemplate = (BankSmsTemplate)iterator.next();

		return null;
	}

	final List bankSmsTemplates;
	final BankSmsTemplateDao bstDao;
}
