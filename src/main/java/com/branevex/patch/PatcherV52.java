/*
 * Runs two independent steps. It clears profile_picture_uri on every contact, then cleans the
 * sender names of loan transactions by removing a leading "loan from" or "loan to" or a trailing
 * "settled". Each changed transaction is marked unsynced and saved inside one batch. A failure in
 * either step is only logged.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV52 extends BasePatcher {

	public static final String TAG = "PatcherV52";

	@Override
	public void apply() {
		try {
			ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
			contactDao.executeRawNoArgs("UPDATE contact SET profile_picture_uri=null");
		} catch (Exception e) {
			Log.e(TAG, "error fixing contact profile picture uri", e);
		}
		
		try {
			final UserTransactionDao userTxnDao = DaoFactory.getUserTransactionDao(connectionSource);
			final List<UserTransaction> loanTxnList = userTxnDao.getLoanTxns();
			userTxnDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (UserTransaction ut : loanTxnList) {
						if(StringUtils.isNotEmpty(ut.getSenderName())){
							String stringToCheck = ut.getSenderName().toLowerCase();
							// The outer test ensures that only rows whose name actually changes
							// are marked unsynced and updated.
							if(stringToCheck.startsWith("loan from") || stringToCheck.startsWith("loan to") || stringToCheck.endsWith("settled")){
								// Matching runs on a lower-cased copy, but the cut is applied to
								// the original name, so the rest keeps its case. With else-if,
								// only one rule applies: "Loan to Shop X settled" becomes "Shop X
								// settled".
								if (stringToCheck.startsWith("loan from")) {
									// The offsets 9 and 7 are the lengths of "loan from" and "loan
									// to"; trim then drops the leading space.
									ut.setSenderName(ut.getSenderName().substring(9).trim());
								} else if (stringToCheck.startsWith("loan to")) {
									ut.setSenderName(ut.getSenderName().substring(7).trim());
								} else if (stringToCheck.endsWith("settled")) {
									// Drops the last 7 characters, the length of "settled".
									ut.setSenderName(ut.getSenderName().substring(0, ut.getSenderName().length() - 7).trim());
								}
								ut.setSynced(false);
								userTxnDao.update(ut);
							}
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "error fixing sender name for loan transactions", e);
		}
	}

}
