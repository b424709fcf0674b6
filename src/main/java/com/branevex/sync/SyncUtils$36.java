/*
 * Applies a list of incoming split transactions, each one member's share of a split data record.
 * For each share, call saves it unless the local copy is already deleted. When the record is live
 * and the user pays or owes the share, it builds or refreshes a user transaction for the user's
 * side. It may send a split notification. Finally it moves the balance of the counterpart's
 * UserAccount by how much the share changed. The copy read before saving decides whether the share
 * counts as new and how large the balance change is. A map local to the call caches split data
 * records by id across shares.
 */
package com.branevex.sync;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class SyncUtils$36
    implements Callable<Void>
{

    final List splitTransactions;
    final SplitTransactionDao splitTransactionDao;
    final SplitTransactionDataDao splitTransactionDataDao;
    final User user;
    final UserTransactionDao utDao;
    final Context context;
    final ConnectionSource connectionSource;
    final UserAccountDao userAccountDao;

    SyncUtils$36(List list, SplitTransactionDao splittransactiondao, SplitTransactionDataDao splittransactiondatadao, User user1, UserTransactionDao usertransactiondao, Context context1, 
            ConnectionSource connectionsource, UserAccountDao useraccountdao)
    {
        splitTransactions = list;
        splitTransactionDao = splittransactiondao;
        splitTransactionDataDao = splittransactiondatadao;
        user = user1;
        utDao = usertransactiondao;
        context = context1;
        connectionSource = connectionsource;
        userAccountDao = useraccountdao;
    }

    @Override
    public Void call()
        throws Exception
    {
        // Split data keyed by split data id, so several shares of the same record use one loaded
        // object within this call.
        Map hashmap = new HashMap();
        for(Iterator iterator = splitTransactions.iterator(); iterator.hasNext();)
        {
            SplitTransaction splittransaction = (SplitTransaction)iterator.next();
            // The flag is set on the incoming object, so the saved row is marked synced.
            splittransaction.setSynced(true);
            // This lookup has to come before createOrUpdate overwrites the row. The old copy is
            // what marks a share as new, for notifications, and what gives the old amount for the
            // balance change.
            SplitTransaction existingTransaction = (SplitTransaction)splitTransactionDao.queryForId(splittransaction.getSplitTransactionId());
            // A share already deleted locally is skipped completely: it is not saved and gets no
            // user transaction, no notification and no balance change. So a repeated deletion
            // cannot reverse the balance twice.
            if(existingTransaction != null && existingTransaction.isDeleted())
                continue;
            splitTransactionDao.createOrUpdate(splittransaction, false);
            SplitTransactionData splittransactiondata = (SplitTransactionData)hashmap.get(splittransaction.getSplitTransactionDataId());
            if(splittransactiondata == null)
            {
                splittransactiondata = (SplitTransactionData)splitTransactionDataDao.queryForId(splittransaction.getSplitTransactionDataId());
                hashmap.put(splittransaction.getSplitTransactionDataId(), splittransactiondata);
            }
            // The two flags exclude each other: owedByUser holds only when another member paid and
            // the share belongs to the user. A share between two other members leaves both false.
            // It is still saved, but it never reaches the balance step.
            boolean paidByUser = splittransaction.getPaidByGroupMemberPhoneNumber().equals(user.getPhoneNumber());
            boolean owedByUser;
            if(!paidByUser && splittransaction.getSplitGroupMemberPhoneNumber().equals(user.getPhoneNumber()))
                owedByUser = true;
            else
                owedByUser = false;
            if(!splittransactiondata.isDeleted())
            {
                // An existing user transaction for this split data is reused. Only a missing one
                // is built, so the type fields chosen at creation never change on later syncs.
                UserTransaction usertransaction = utDao.getSpliTxn(splittransaction.getSplitTransactionDataId());
                boolean notify = false;
                if(owedByUser && existingTransaction == null)
                    notify = true;
                // This branch covers shares the user owes where the method is below 10 or the
                // record is a cash record. A new transaction is built only for method 10, 13 or
                // below 10. Example: a cash record with method 11 and no existing transaction
                // leaves usertransaction1 null, so nothing is written.
                if(owedByUser && (splittransactiondata.getDivideunequallymethod() < 10 || splittransactiondata.isCashTxn()))
                {
                    UserTransaction usertransaction1 = usertransaction;
                    if(usertransaction == null)
                    {
                        if(splittransactiondata.getDivideunequallymethod() == 10)
                        {
                            usertransaction1 = new UserTransaction();
                            usertransaction1.setDateCreated(new Date());
                            usertransaction1.setTxnType("cash-income");
                            usertransaction1.setMsgType("credit-transaction");
                            usertransaction1.setMsgSubType("loan-taken");
                            usertransaction1.setSenderName(MasterDataCache.getInstance(context).getContactByPhone(splittransactiondata.getPaidBy()).getFirstName());
                            usertransaction1.setAccountId("cash");
                            usertransaction1.setAccountType("cash");
                            usertransaction1.setSenderAccountId(splittransaction.getPaidByGroupMemberPhoneNumber());
                            usertransaction1.setSenderAccountType("user");
                        } else
                        if(splittransactiondata.getDivideunequallymethod() == 13)
                        {
                            usertransaction1 = new UserTransaction();
                            usertransaction1.setDateCreated(new Date());
                            usertransaction1.setTxnType("cash-income");
                            usertransaction1.setMsgType("credit-transaction");
                            usertransaction1.setMsgSubType("loan-given-returned");
                            usertransaction1.setSenderName(MasterDataCache.getInstance(context).getContactByPhone(splittransactiondata.getPaidBy()).getFirstName());
                            usertransaction1.setAccountId("cash");
                            usertransaction1.setAccountType("cash");
                            usertransaction1.setSenderAccountId(splittransaction.getPaidByGroupMemberPhoneNumber());
                            usertransaction1.setSenderAccountType("user");
                        } else
                        if(splittransactiondata.getDivideunequallymethod() < 10)
                        {
                            usertransaction1 = new UserTransaction();
                            usertransaction1.setDateCreated(new Date());
                            usertransaction1.setTxnType("split");
                            usertransaction1.setMsgType("debit-transaction");
                            usertransaction1.setMsgSubType("expense");
                            usertransaction1.setReceiverName(splittransactiondata.getShortDescription());
                            usertransaction1.setPaymentType("user");
                            usertransaction1.setAccountId(splittransaction.getPaidByGroupMemberPhoneNumber());
                            usertransaction1.setAccountType("user");
                        }
                        if(usertransaction1 != null)
                        {
                            usertransaction1.setTxnDate(new Date(splittransactiondata.getTransactionDate()));
                            usertransaction1.setDate(usertransaction1.getTxnDate());
                            // The message id is "splittxn-" followed by the split data id, e.g. id
                            // "abc" gives "splittxn-abc". All shares of one record therefore map
                            // to one id.
                            usertransaction1.setMsgId((new StringBuilder()).append("splittxn-").append(splittransaction.getSplitTransactionDataId()).toString());
                            usertransaction1.setAttachedBillPath(splittransactiondata.getAttachBillPath());
                            // A non-empty bill path sets the download preference and queues a
                            // request for the bill attached to this transaction.
                            if(StringUtils.isNotEmpty(splittransactiondata.getAttachBillPath()))
                            {
                                Utils.putBoolean(context, "PROPERTY_DOWNLOAD_BILL_ATTACHMENTS", true);
                                Utils.submitAttachBillsCloudFileRequest(connectionSource, usertransaction1, true);
                            }
                        }
                    }
                    // These fields are refreshed on every sync, for new and reused transactions
                    // alike. Both amount fields take the share, e.g. a share of 250 gives amount
                    // 250 and amountPaid 250.
                    if(usertransaction1 != null)
                    {
                        usertransaction1.setCategoryId(splittransactiondata.getCategoryId());
                        usertransaction1.setSubCategoryId(splittransactiondata.getSubCategoryId());
                        usertransaction1.setTxnNote(splittransactiondata.getNotes());
                        usertransaction1.setDateModified(new Date());
                        usertransaction1.setSplitTransactionDataId(splittransaction.getSplitTransactionDataId());
                        usertransaction1.setAmount(splittransaction.getSplitAmount());
                        usertransaction1.setAmountPaid(splittransaction.getSplitAmount());
                        utDao.createOrUpdate(usertransaction1);
                    }
                } else
                if(paidByUser && splittransactiondata.getDivideunequallymethod() >= 10 && splittransactiondata.isCashTxn())
                {
                    UserTransaction usertransaction1 = usertransaction;
                    if(usertransaction == null)
                    {
                        if(splittransactiondata.getDivideunequallymethod() == 11)
                        {
                            usertransaction1 = new UserTransaction();
                            usertransaction1.setDateCreated(new Date());
                            usertransaction1.setTxnType("cash-spend");
                            usertransaction1.setMsgType("debit-transaction");
                            usertransaction1.setMsgSubType("loan-given");
                            // Here the receiver is the member who owes the share, whereas the owed
                            // branch names the payer as sender.
                            usertransaction1.setReceiverName(MasterDataCache.getInstance(context).getContactByPhone(splittransaction.getSplitGroupMemberPhoneNumber()).getFirstName());
                            usertransaction1.setAccountId("cash");
                            usertransaction1.setAccountType("cash");
                            usertransaction1.setReceiverAccountId(splittransaction.getSplitGroupMemberPhoneNumber());
                            usertransaction1.setReceiverAccountType("user");
                        } else
                        if(splittransactiondata.getDivideunequallymethod() == 12)
                        {
                            usertransaction1 = new UserTransaction();
                            usertransaction1.setDateCreated(new Date());
                            usertransaction1.setTxnType("cash-spend");
                            usertransaction1.setMsgType("debit-transaction");
                            usertransaction1.setMsgSubType("loan-taken-returned");
                            usertransaction1.setReceiverName(MasterDataCache.getInstance(context).getContactByPhone(splittransaction.getSplitGroupMemberPhoneNumber()).getFirstName());
                            usertransaction1.setAccountId("cash");
                            usertransaction1.setAccountType("cash");
                            usertransaction1.setReceiverAccountId(splittransaction.getSplitGroupMemberPhoneNumber());
                            usertransaction1.setReceiverAccountType("user");
                        }
                        if(usertransaction1 != null)
                        {
                            usertransaction1.setTxnDate(new Date(splittransactiondata.getTransactionDate()));
                            usertransaction1.setDate(usertransaction1.getTxnDate());
                            usertransaction1.setMsgId((new StringBuilder()).append("splittxn-").append(splittransaction.getSplitTransactionDataId()).toString());
                            usertransaction1.setAttachedBillPath(splittransactiondata.getAttachBillPath());
                            if(StringUtils.isNotEmpty(splittransactiondata.getAttachBillPath()))
                            {
                                Utils.putBoolean(context, "PROPERTY_DOWNLOAD_BILL_ATTACHMENTS", true);
                                Utils.submitAttachBillsCloudFileRequest(connectionSource, usertransaction1, true);
                            }
                        }
                    }
                    if(usertransaction1 != null)
                    {
                        usertransaction1.setCategoryId(splittransactiondata.getCategoryId());
                        usertransaction1.setSubCategoryId(splittransactiondata.getSubCategoryId());
                        usertransaction1.setTxnNote(splittransactiondata.getNotes());
                        usertransaction1.setDateModified(new Date());
                        usertransaction1.setSplitTransactionDataId(splittransaction.getSplitTransactionDataId());
                        usertransaction1.setAmount(splittransaction.getSplitAmount());
                        usertransaction1.setAmountPaid(splittransaction.getSplitAmount());
                        utDao.createOrUpdate(usertransaction1);
                    }
                } else
                if(splittransactiondata.getDivideunequallymethod() >= 10 && StringUtils.isNotEmpty(splittransactiondata.getAttachBillPath()))
                {
                    Utils.submitAttachBillsCloudFileRequest(connectionSource, splittransactiondata, true);
                    Utils.putBoolean(context, "PROPERTY_DOWNLOAD_BILL_ATTACHMENTS", true);
                }
                // The second notification case is a new share the user paid with method 10 or
                // above. Both cases need a share with no local copy, so a repeated share never
                // notifies again.
                if(paidByUser && splittransactiondata.getDivideunequallymethod() >= 10 && existingTransaction == null)
                    notify = true;
                if(notify)
                    SyncUtils.sendSplitNotification(context, connectionSource, splittransactiondata, splittransaction, null);
            }
            Log.d("SyncUtils", (new StringBuilder()).append("st:").append(splittransaction).toString());
            Log.d("SyncUtils", (new StringBuilder()).append("st.getSplitGroupMemberPhoneNumber:").append(splittransaction.getSplitGroupMemberPhoneNumber()).toString());
            // The balance is tracked only when the user is one side of the share. The counterpart
            // is the other side.
            if(!paidByUser && !owedByUser)
                continue;
            UserAccountDao useraccountdao = userAccountDao;
            String counterpartPhoneNumber;
            if(paidByUser)
                counterpartPhoneNumber = splittransaction.getSplitGroupMemberPhoneNumber();
            else
                counterpartPhoneNumber = splittransaction.getPaidByGroupMemberPhoneNumber();
            UserAccount useraccount = (UserAccount)useraccountdao.queryForId(counterpartPhoneNumber);
            // A counterpart with no user account gets no balance tracking; the share and any user
            // transaction are still stored.
            if(useraccount == null)
                continue;
            double splitAmount = splittransaction.getSplitAmount();
            double balanceChange;
            // A deleted share with no local copy was never counted, so it changes the balance by
            // 0. A deleted share with a local copy takes off the full amount.
            if(splittransaction.isDeleted())
            {
                // a deleted split reverses its amount
                balanceChange = existingTransaction == null ? 0D : splitAmount * -1D;
                // A deletion notifies the user only when someone else deleted the record.
                if(splittransactiondata.getDeletedBy() != null && !splittransactiondata.getDeletedBy().equals(user.getPhoneNumber()))
                    if(existingTransaction == null || !existingTransaction.isDeleted())
                        SyncUtils.sendSplitNotification(context, connectionSource, splittransactiondata, splittransaction, null);
            } else
            {
                balanceChange = splitAmount;
                // A live share that is already stored adds only the difference: stored 100 and
                // incoming 120 give +20. A repeated, unchanged share therefore adds 0.
                if(existingTransaction != null)
                    balanceChange = splitAmount - existingTransaction.getSplitAmount();
            }
            // A positive change means the user paid; it is negated when the user owes. Example: a
            // counterpart balance of 50 and a new share of 30 owed by the user give 50 - 30 = 20.
            if(owedByUser)
                balanceChange = balanceChange * -1D;
            useraccount.setCurrentBalance(balanceChange + useraccount.getCurrentBalance());
            useraccount.setDateLastReported(new Date());
            userAccountDao.update(useraccount);
        }

        return null;
    }
}
