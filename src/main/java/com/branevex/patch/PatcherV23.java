/*
 * Clears the classification of every stored transaction linked to one fixed message template:
 * template id, message type and subtype are set to null and each row is updated. The query and
 * updates run inside ORMLite's callBatchTasks, so they are grouped as one batch. An exception
 * thrown inside the batch is rethrown by callBatchTasks and only logged here.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV23 extends BasePatcher {
    public static final String TAG = "PatcherV23";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            userTransactionDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<UserTransaction> list = userTransactionDao.getByMsgTemplateId("2c9f8f2c4858fbf0014864cb47be6a78");
                    for (UserTransaction userTransaction : list) {
                        userTransaction.setMsgTemplateId(null);
                        userTransaction.setMsgType(null);
                        userTransaction.setMsgSubType(null);
                        userTransactionDao.update(userTransaction);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error processing user transactions for bad UCO template", e);
        }
    }
}
