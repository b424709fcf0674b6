/*
 * Moves cash handling onto a dedicated account and cleans up transactions. It makes sure an
 * account with id cash exists, turns online-transfer, cheque and netbanking accounts into bank
 * accounts, then walks every transaction: duplicates of realtime rows are queued for deletion,
 * cash withdrawals, expenses and income are re-typed against the cash account, credit subtypes are
 * corrected, and rows of two templates get their amount or date parsed again. Updates and deletes
 * are written in one batch at the end.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV11 extends BasePatcher {

    public static final String TAG = "PatcherV11";

    public PatcherV11() {
        super();
    }

    @Override
    public void apply() {
        ConnectionSource cS = getConnection();
        if (cS != null) {
            try {
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(cS);
                // The fixed id cash is both the lookup key and the id given to a new account, and
                // this account's id, type and name are later copied onto cash withdrawals.
                UserAccount cashAccount = userAccountDao.queryForId("cash");
                // The cash account is created only when missing, owned by the user set on the
                // patcher; with no user set this throws and the whole step ends in the catch
                // below.
                if (cashAccount == null) {
                    cashAccount = new UserAccount();
                    cashAccount.setId("cash");
                    cashAccount.setType("cash");
                    cashAccount.setBankName("Cash Spend");
                    cashAccount.setUserId(user.getId());
                    cashAccount.setName("cash");
                    userAccountDao.createOrUpdate(cashAccount);
                }

                List<UserAccount> accountList = userAccountDao.queryForAll();

                for (UserAccount account : accountList) {
                    String type = account.getType();
                    if ("online-transfer".equalsIgnoreCase(type) || "cheque".equalsIgnoreCase(type)
                            || "netbanking".equalsIgnoreCase(type)) {
                        account.setType("bank");
                        // Account type changes are saved one by one here, outside the batch, so
                        // they stay even if the transaction pass later fails.
                        userAccountDao.update(account);
                    }
                }

                UserTransactionDao dao = DaoFactory.getUserTransactionDao(cS);
                List<UserTransaction> transactionList = dao.getAllTxns();

                final ArrayList<UserTransaction> deleteTxnList = new ArrayList<UserTransaction>();
                final ArrayList<UserTransaction> updateTxnList = new ArrayList<UserTransaction>();
                final UserTransactionDao userTransactionDao = dao;

                SmsTransactionParser parser = new SmsTransactionParser(getContext(), getUser());
                // The parser is set up with the same DAO and is used only by the two template
                // branches below.
                parser.initWithDao(dao);

                for (UserTransaction transaction : transactionList) {
                    //migrate cash transactions to debit/credit transactions on the cash account
                    String txnMsgType = transaction.getMsgType();
                    String txnMsgSubType = transaction.getMsgSubType();
                    String txnType = transaction.getTxnType();
                    String txnMsgTempId = transaction.getMsgTemplateId();
                    boolean bUpdate = false;

                    // Rows whose type starts with duplicate- are neither changed nor checked for
                    // deletion.
                    if (txnMsgType != null && txnMsgType.startsWith("duplicate-")) {
                        continue;
                    }

                    if (transaction.isRealtime()) {
                        // A realtime row with a matching duplicate keeps itself and queues the
                        // duplicate for deletion, recording its id and clearing its own realtime
                        // flag.
                        UserTransaction duplicateTxn = dao.findDuplicateForRealtime(transaction);
                        if (duplicateTxn != null) {
                            deleteTxnList.add(duplicateTxn);
                            Utils.markForDelete(getContext(), "txns_marked_for_delete", duplicateTxn.getMsgId());
                            transaction.setRealtime(false);
                            bUpdate = true;
                        }
                    } else {
                        //skip transactions already queued for deletion
                        boolean shouldDelete = false;
                        // Linear scan matched by getId: a non-realtime row queued earlier as
                        // another row's duplicate is skipped, so it is not also updated. A
                        // duplicate met before its realtime row is not in the list yet and is
                        // processed normally.
                        for (UserTransaction txnToRemove : deleteTxnList) {
                            if (txnToRemove.getId() == transaction.getId()) {
                                shouldDelete = true;
                                break;
                            }
                        }
                        if (shouldDelete) {
                            continue;
                        }
                    }

                    // The credit check below reads the type as set by this chain, so a row that
                    // this chain turns into a debit keeps the subtype given here.
                    if ("debit-transaction".equalsIgnoreCase(txnMsgType)
                            && "cash-withdrawal".equalsIgnoreCase(txnType)) {
                        transaction.setMsgSubType("transfer-out");
                        transaction.setReceiverAccountId(cashAccount.getId());
                        transaction.setReceiverAccountType(cashAccount.getType());
                        transaction.setReceiverName(cashAccount.getName());
                        bUpdate = true;
                    } else if ("credit-transaction".equalsIgnoreCase(txnMsgType)
                            && "cash-withdrawal".equalsIgnoreCase(txnType)) {
                        transaction.setMsgType("debit-transaction");
                        transaction.setMsgSubType("transfer-out");
                        transaction.setSenderAccountId(cashAccount.getId());
                        transaction.setSenderAccountType(cashAccount.getType());
                        transaction.setSenderName(cashAccount.getName());
                        // Only positive amounts are flipped: 500 becomes -500 and -500 stays as
                        // is.
                        if (transaction.getAmount() > 0) {
                            transaction.setAmount(-1 * transaction.getAmount());
                        }
                        bUpdate = true;
                    } else if ("cash-expense".equalsIgnoreCase(txnMsgSubType)) {
                        transaction.setMsgType("debit-transaction");
                        transaction.setMsgSubType("expense");
                        transaction.setTxnType("cash-spend");
                        bUpdate = true;
                    } else if ("cash-income".equalsIgnoreCase(txnMsgSubType)) {
                        transaction.setMsgType("credit-transaction");
                        transaction.setMsgSubType("income");
                        transaction.setTxnType("cash-income");
                        bUpdate = true;
                    }
                    // Reads the current type but the original subtype: a credit row with subtype
                    // expense becomes income and one with transfer-out becomes transfer-in, while
                    // a credit cash-withdrawal was already made a debit above and skips this.
                    if ("credit-transaction".equalsIgnoreCase(transaction.getMsgType())) {
                        if ("cash-expense".equalsIgnoreCase(txnMsgSubType) ||
                                "expense".equalsIgnoreCase(txnMsgSubType)) {
                            transaction.setMsgSubType("income");
                            bUpdate = true;
                        } else if ("transfer-out".equalsIgnoreCase(txnMsgSubType)) {
                            transaction.setMsgSubType("transfer-in");
                            bUpdate = true;
                        }
                    }

                    if ("2c9f8ce54912d16f014917a59a3900a6".equalsIgnoreCase(txnMsgTempId)) {
                        try {
                            // A parsed amount of zero, or one equal to the stored amount, leaves
                            // the row as is.
                            double amount = parser.getAmountFromTemplate(transaction);
                            if (amount != 0.0 && amount != transaction.getAmount()) {
                                transaction.setAmount(amount);
                                bUpdate = true;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error processing txn: " + transaction.getMsg());
                            //a transaction that failed to parse keeps its stored amount
                            if (bUpdate) {
                                updateTxnList.add(transaction);
                            }
                            continue;
                        }
                    } else if ("2c9f8e9f4733f343014743ee5e801c14".equalsIgnoreCase(txnMsgTempId)) {
                        try {
                            // A null date or one equal to the stored transaction date leaves the
                            // date unchanged.
                            Date date = parser.getDateFromTemplate(transaction);
                            if (date != null && !date.equals(transaction.getTxnDate())) {
                                transaction.setDate(date);
                                bUpdate = true;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error processing txn: " + transaction.getMsg());
                            if (bUpdate) {
                                updateTxnList.add(transaction);
                            }
                            continue;
                        }
                    }
                    // Each changed row is queued once here; nothing is written until the batch
                    // below.
                    if (bUpdate) {
                        updateTxnList.add(transaction);
                    }
                }

                // Updates run before deletes in one batch call.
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
                Log.e(TAG, "error applying patch - venus127", e);
            } finally {
                // Set whether the step succeeded or failed, but only when a connection was
                // present.
                Utils.putBoolean(getContext(), "cash.mgmt.v12.first_load", true);
            }
        }

    }

}
