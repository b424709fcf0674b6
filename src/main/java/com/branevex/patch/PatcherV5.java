/*
 * Deletes duplicate transactions so that each message id reported as duplicated keeps one row.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.List;

public class PatcherV5 extends BasePatcher {

	public static final String TAG = "PatcherV5";
	
	@Override
	public void apply() {
		// Uses a connection from getConnection() and does nothing if it is null.
		ConnectionSource connectionSrc = getConnection();
		if(null != connectionSrc){
			try {
				UserTransactionDao userTxnDao = DaoFactory.getUserTransactionDao(connectionSrc);
				List<String> duplicateMsgIds = userTxnDao.getDuplicateTxns();
				for(String duplicateMsgId : duplicateMsgIds){
					List<UserTransaction> duplicateTxns = userTxnDao.getAllByMsgId(duplicateMsgId);
					// Stops one before the end, so the last row returned survives. Example: three
					// rows give deletes at indices 0 and 1 and keep index 2.
					for(int i=0; i<duplicateTxns.size()-1; i++){
						UserTransaction ut = duplicateTxns.get(i);
						Log.e("patch-venus122", "deleting duplicate txn: "+ut.getMsgId());
						userTxnDao.delete(ut);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "error applying patch - venus122", e);
			}
		}
	}
}
