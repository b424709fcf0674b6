/*
 * Runs two independent fixes, each with its own catch so the second runs even if the first fails:
 * it recomputes refundable transaction amounts through the DAO, then resets the stored split
 * modification sync time to 0.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;

public class PatcherV45 extends BasePatcher {

    public static final String TAG = "PatcherV45";

    @Override
    public void apply() {
        try {
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connectionSource);
            txnDao.updateRefundableTxnAmount();
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV45", e);
        }
        
        try {
            Utils.putLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", 0L);
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV45", e);
        }
    }
}
