/*
 * Rewrites stored transactions in one pass and saves the results in a single batch. Rows with a
 * message but no template get their address renormalized from the original address, and when it
 * changes, their message id is rebuilt around the new address and the old id is recorded under
 * txns_marked_for_delete. Other rows are re-typed for one template or, for cash transfer-in
 * subtypes, queued for deletion with their id recorded. A missing connection makes the step do
 * nothing.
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
import java.util.concurrent.Callable;

public class PatcherV10 extends BasePatcher {
    public static final String TAG = "PatcherV10";

    public PatcherV10() {
    }

    @Override
    public void apply() {
        UserTransactionDao dao;
        ConnectionSource cS = getConnection();

        if (cS != null) {
            try {
                dao = DaoFactory.getUserTransactionDao(cS);
                List<UserTransaction> transactionList = dao.getAllTxns();

                final ArrayList<UserTransaction> deleteTxnList = new ArrayList<UserTransaction>();
                final ArrayList<UserTransaction> updateTxnList = new ArrayList<UserTransaction>();
                // Final copy so the anonymous Callable below can use the DAO.
                final UserTransactionDao userTransactionDao = dao;

                for (UserTransaction transaction : transactionList) {
                    String txnMsg = transaction.getMsg();
                    String txnMsgTempId = transaction.getMsgTemplateId();
                    String txnMsgType = transaction.getMsgType();
                    String txnMsgSubType = transaction.getMsgSubType();
                    String txnType = transaction.getTxnType();

                    //normalize addresses of transactions without a template and mark the old message id for delete
                    if (txnMsg != null && txnMsg.length() > 0
                            && (txnMsgTempId == null || txnMsgTempId.length() == 0)) {

                        String originalAddress = transaction.getAddress();
                        String txnOriginalAddress = transaction.getOriginalAddress();
                        if (originalAddress != null && originalAddress.length() > 0
                                && txnOriginalAddress != null && txnOriginalAddress.length() > 0) {

                            String newAddress = Utils.getNormalizedAddress(txnOriginalAddress);

                            // Addresses are compared ignoring case, so a row whose normalized
                            // address differs only in case is left unchanged.
                            if (!newAddress.equalsIgnoreCase(originalAddress)) {
                                transaction.setAddress(newAddress);
                                String oldMsgId = transaction.getMsgId();
                                // The address at the start of the id is replaced and the rest is
                                // kept. For example, "OLD-12-34" with new address "NEW" becomes
                                // "NEW-12-34", and "OLD--12-34" (negative hash) "NEW--12-34". An id
                                // not starting with the address keeps its last two dash-separated
                                // parts; one with fewer than two dashes throws, which ends the step
                                // before anything is written.
                                String[] tokens = oldMsgId.split("-");
                                String newMsgId = oldMsgId.startsWith(originalAddress + "-")
                                        ? newAddress + oldMsgId.substring(originalAddress.length())
                                        : newAddress + "-" + tokens[tokens.length - 2] + "-" + tokens[tokens.length - 1];
                                transaction.setMsgId(newMsgId);

                                // The old id is recorded before the row is queued, so it is
                                // recorded even if the later batch fails.
                                Utils.markForDelete(getContext(), "txns_marked_for_delete", oldMsgId);

                                updateTxnList.add(transaction);
                            }

                        }

                    } else {

                        // Reached by rows with an empty message as well as by rows with a template
                        // id, so both go through the checks below.
                        if ("2c9f800348948faf01489c0c91c00575".equalsIgnoreCase(txnMsgTempId)) {
                            // Rows of this template become regular and one category id is swapped
                            // for another; either way the row is queued for update.
                            transaction.setTxnType("regular");
                            if ("2c9f8e9f475907a101475de775f50c34".equalsIgnoreCase(transaction.getCategoryId())) {
                                transaction.setCategoryId("2c9f8e9f475907a101475df9d3840caf");
                            }
                            updateTxnList.add(transaction);
                        } else if ("cash-transfer-in".equalsIgnoreCase(txnMsgSubType)) {
                            deleteTxnList.add(transaction);
                            Utils.markForDelete(getContext(), "txns_marked_for_delete", transaction.getMsgId());
                        } else if ("cash-withdrawal".equalsIgnoreCase(txnType) ||
                                "cash-expense".equalsIgnoreCase(txnMsgSubType)) {
                            // cash withdrawals and cash expenses are left as they are
                        } else if (txnMsgType != null && txnMsgType.startsWith("duplicate-")) {
                            // Duplicate rows reach here only when their transaction type is not
                            // cash-withdrawal and their subtype is not cash-expense, since the
                            // branch above catches those first; a subtype ending in
                            // cash-transfer-in is deleted.
                            if (txnMsgSubType != null && txnMsgSubType.endsWith("cash-transfer-in")) {
                                deleteTxnList.add(transaction);
                                Utils.markForDelete(getContext(), "txns_marked_for_delete", transaction.getMsgId());
                            } else if ("cash-withdrawal".equalsIgnoreCase(txnType)) {
                            }
                        }
                    }
                }

                // Updates run before deletes inside one batch call, and only after the whole loop,
                // so an exception during the loop leaves the database rows as they were.
                userTransactionDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() {
                        for (UserTransaction transaction : updateTxnList) {
                            userTransactionDao.update(transaction);
                        }
                        for (UserTransaction transaction : deleteTxnList) {
                            userTransactionDao.delete(transaction);
                        }
                        return null;
                    }
                });

            } catch (Exception e) {
                // Any failure, including in the batch, is logged and not rethrown, so the
                // manager's loop goes on to the next version.
                Log.e(TAG, "error applying patch - venus126", e);
            }
        }
    }

}
