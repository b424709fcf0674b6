/*
 * Uploads bill payment transaction logs as one JSON array through BaseClient.postJson and returns
 * the logs the server sends back.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BillPaymentTransactionLogClient extends BaseClient {

	public BillPaymentTransactionLogClient(Context context, User user) {
		super(context, user);
	}

	/**
	 * Returns the server's copies, not the input objects. A null reply, a disabled or read-only
	 * client, a null input list or any caught exception gives the shared immutable empty list, so
	 * an empty result does not tell whether anything was saved. The user must be non-null because
	 * the first log line reads its id.
	 */
	public List<BillPaymentTransactionLog> postBillPaymentTransactionLogs(List<BillPaymentTransactionLog> billPaymentTransactionLogs) {

		Log.i(BillPaymentTransactionLogClient.class.getSimpleName(), "adding user billPaymentTransactionLogs for user (userKey = " + user.getId() + ")");
		List<BillPaymentTransactionLog> savedBillPaymentTransactionLogs = Collections.EMPTY_LIST;
		try {
			BillPaymentTransactionLog[] billPaymentTransactionLogsArray = postJson("billpaymenttxnlogs", billPaymentTransactionLogs.toArray(),
					BillPaymentTransactionLog[].class);
			if (billPaymentTransactionLogsArray != null) {
				savedBillPaymentTransactionLogs = Arrays.asList(billPaymentTransactionLogsArray);
			}
		} catch (Exception e) {
			Log.e(BillPaymentTransactionLogClient.class.getSimpleName(), "error posting", e);
		}
		Log.i(BillPaymentTransactionLogClient.class.getSimpleName(), "saved user billPaymentTransactionLogs, count: " + savedBillPaymentTransactionLogs.size());
		return savedBillPaymentTransactionLogs;
	}
}
