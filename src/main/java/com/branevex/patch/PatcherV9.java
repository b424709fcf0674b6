/*
 * For each realtime transaction for which the DAO finds a duplicate, it deletes the duplicate,
 * adds its msg id to the "txns_marked_for_delete" list, and clears the realtime flag on the kept
 * transaction. The loop runs inside one try, so an exception stops it, and pairs handled before
 * that stay changed.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.List;

public class PatcherV9 extends BasePatcher {

    public static final String TAG = "PatcherV9";
    
    @Override
    public void apply() {
        ConnectionSource connectionSource = getConnection();
        if(null != connectionSource) {
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                List<UserTransaction> txnList = userTransactionDao.getRealTimeTxns();
                List<UserTransaction> existingList = new ArrayList<>();
                for (UserTransaction t : txnList) {
                    UserTransaction d = userTransactionDao.findDuplicateForRealtime(t);
                    if(null != d) {
                        // The duplicate row is deleted before its msg id is recorded; the
                        // in-memory object still holds that id.
                        userTransactionDao.delete(d);
                        Utils.markForDelete(getContext(), "txns_marked_for_delete", d.getMsgId());
                        t.setRealtime(false);
                        userTransactionDao.update(t);
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "error applying patch - venus125", e);
            }
        }
    }
}
