/*
 * Deletes bill alerts whose linked transaction has no due date. For each deleted alert it finds
 * the pending payment whose msg id was built from that alert, adds that msg id to the
 * "txns_marked_for_delete" list, and saves the row again. All the work is inside one try, so an
 * exception on any alert stops the remaining alerts, and alerts already deleted stay deleted.
 * Nothing runs when no connection is available.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserTransaction;

import java.util.List;

public class PatcherV7 extends BasePatcher {

    public static final String TAG = "PatcherV7";
    
    @Override
    public void apply() {
        ConnectionSource connectionSource = getConnection();
        if(null != connectionSource) {
            try {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                UserAlertDao userAlertDao = DaoFactory.getUserAlertDao(connectionSource);
                List<UserAlert> alertList = userAlertDao.getAlerts("bills", -1);
                for (UserAlert alert : alertList) {
                    int txnId = alert.getOnTransactionId();
                    // An alert whose transaction no longer exists, or whose transaction has a due
                    // date, is left untouched.
                    UserTransaction userTransaction = userTransactionDao.queryForId(txnId);
                    if(null != userTransaction) {
                        if(null == userTransaction.getDueDate()) {
                            Log.e("patch-venus123", "deleting alert and its pending payment: " + alert.getKey());
                            // The alert row is deleted before its pending payment is looked up.
                            // The in-memory alert object still supplies the key and date used
                            // below.
                            userAlertDao.delete(alert);
                            // The id combines the alert key with the action-by time in
                            // milliseconds: key "k1" at 1000 ms gives "mvbill-k1-1000". A null
                            // action-by date gives no id, so the loop moves on to the next alert.
                            if(null == alert.getActionByDate()) {
                                continue;
                            }
                            String msgId = "mvbill-" + alert.getKey() + "-" + alert.getActionByDate().getTime();
                            UserTransaction pendingPayment = userTransactionDao.getByMsgId(msgId);
                            if(null != pendingPayment) {
                                // The payment's current msg id is added to the marked-for-delete
                                // list before the row is updated.
                                Utils.markForDelete(getContext(), "txns_marked_for_delete", pendingPayment.getMsgId());
                                pendingPayment.setMsgId("mvbill-" + alert.getKey() + "-" + alert.getActionByDate().getTime());
                                userTransactionDao.update(pendingPayment);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Any failure is logged, and the alerts after the failing one are not processed.
                Log.e(TAG, "error applying patch - venus123", e);
            }
        }
    }
}
