/*
 * Upserts the PaymentTemplate list captured at construction, with one createOrUpdate call on
 * PaymentTemplateDao per element.
 */
package com.branevex.sync;

import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.model.PaymentTemplate;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$20
	implements Callable<Void>
{

	SyncUtils$20(List list, PaymentTemplateDao paymenttemplatedao)
	{
		finalPaymentTemplates = list;
		paymentTemplateDao = paymenttemplatedao;
	}

	public final Void call()
		throws Exception
	{
		PaymentTemplate paymenttemplate;
		// No field of a template is changed before it is written, so the objects are saved as
		// received, and an empty list makes call() a no-op.
		for(Iterator iterator = finalPaymentTemplates.iterator(); iterator.hasNext(); paymentTemplateDao.createOrUpdate(paymenttemplate))
			paymenttemplate = (PaymentTemplate)iterator.next();

		return null;
	}

	final List finalPaymentTemplates;
	final PaymentTemplateDao paymentTemplateDao;
}
