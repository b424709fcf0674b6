/*
 * Repairs stored transactions whose message was saved cut short. Each transaction read from the
 * device by AppInstallHelper is matched against stored ones with the same address and date. A
 * stored message that is a strict prefix of the device message, on a transaction with no template
 * id and no message type, is replaced with the full text. Changed rows are collected first and
 * then written in one ORMLite batch, and the device read happens even when no connection is
 * available.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.AppInstallHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV3 extends BasePatcher {

    public static final String TAG = "PatcherV3";

    @Override
    public void apply() {
        ArrayList<UserTransaction> localTransactions = AppInstallHelper.readTransactions(getContext(), getUser(), true);
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

                final List<UserTransaction> fixList = new ArrayList<UserTransaction>();
                for (UserTransaction localTransaction : localTransactions) {
                    List<UserTransaction> db = userTransactionDao.getByAddressDate(localTransaction.getAddress(), localTransaction.getDate());
                    UserTransaction match = null;
                    // Only the first qualifying stored transaction is taken. Example: stored "Rs
                    // 500 debited fr" and device "Rs 500 debited from account" match, while an
                    // identical message or one with a template or type is skipped. An empty stored
                    // message is a prefix of any text, so it qualifies too.
                    for (UserTransaction biggerTransaction : db) {
                        String partialMsg = biggerTransaction.getMsg();
                        String msgTemplateId = biggerTransaction.getMsgTemplateId();
                        String msgType = biggerTransaction.getMsgType();
                        if (localTransaction.getMsg().startsWith(partialMsg)) {
                            if (!localTransaction.getMsg().equals(partialMsg)
                                    && (msgTemplateId == null || msgTemplateId.length() == 0)
                                    && (msgType == null || msgType.length() == 0)
                                    ) {
                                match = biggerTransaction;
                                break;
                            }
                        }
                    }
                    if (match != null) {
                        // stored message is a truncated prefix of the local one
                        String oldMsg = match.getMsg();
                        String newMsg = localTransaction.getMsg();
                        if (!newMsg.equals(oldMsg)) {
                            match.setMsg(newMsg);
                            fixList.add(match);
                        }
                    }
                }
                // Nothing is written when no match was found; an exception during the search stops
                // the patch before any update.
                if (fixList.size() > 0) {
                    userTransactionDao.callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (UserTransaction toUpdate : fixList) {
                                userTransactionDao.update(toUpdate);
                            }//for
                            return null;
                        }
                    });
                }//if fixList
            } catch (Exception e) {
                Log.e(TAG, "error applying patch - mercury", e);
            }
        }
    }//apply
}//class
