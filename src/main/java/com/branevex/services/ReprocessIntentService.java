/*
 * Re-reads recent inbox SMS, runs each one through SmsTransactionParser, and stores the resulting
 * transactions and changed accounts. onHandleIntent drives the flow: readTxns builds unsaved
 * UserTransaction rows from the SMS provider, and the parser fills in or flags each row. Ignored
 * rows are then dropped, template usage counts are updated, and saveUserData inserts what is new
 * inside one callBatchTasks call. saveUserData shrinks the same list it is given, so the count
 * logged afterwards covers only the rows actually created. The parser must have seen every row
 * before its used templates and changed accounts are read.
 */
package com.branevex.services;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsConstants;
import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class ReprocessIntentService extends BaseIntentService {

    public static final String TAG = "ReprocessIntentService";

    public ReprocessIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ConnectionSource cs = getConnection();
            final User user = getCurrentUser();
            // An empty list, for example when the provider cannot be reached, still flows through
            // the remaining steps: no transaction is inserted and zero is logged.
            ArrayList<UserTransaction> utList = readTxns(user);
            UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs);
            UserAccountDao accountsDao = DaoFactory.getUserAccountDao(cs);
            final SmsTransactionParser stp = new SmsTransactionParser(this, user);
            // One parser handles every message, and its collected templates and accounts are read
            // only after the loop.
            stp.initWithConnectionSource(cs);

            // An explicit iterator lets ignored messages be removed during the loop; removing
            // through the list itself would throw ConcurrentModificationException.
            for (Iterator<UserTransaction> utIt = utList.iterator(); utIt.hasNext(); ) {
                UserTransaction ut = utIt.next();
                try {
                    stp.parseTransaction(ut);

                    // Messages the parser marks as ignorable are dropped here, so they are never
                    // stored.
                    if (ut.isIgnoreMsg()) {
                        utIt.remove();
                    }
                } catch (Exception e) {
                    // A failing message is only logged and stays in the list, so it is still
                    // handed to saveUserData.
                    Log.e(TAG, "error processing txn: " + ut.getMsg());
                }
            }

            // This runs after the loop, so it sees template usage from every parsed message.
            Utils.updateMsgTemplateCount(TAG, cs, stp.getUsedTemplatesByAddress());

            // saveUserData can remove further rows from utList: repeats within the list, messages
            // already stored, and matched duplicates.
            saveUserData(utDao, utList, accountsDao, stp.getChangedAccounts());

            Bundle params = new Bundle();
            // This is read after saveUserData, so it counts only newly created transactions. For
            // example, 10 read, 2 ignored and 3 already stored gives 5.
            params.putLong("missing-txns", utList.size());
            Utils.logEvent(this, "Reprocess SMS", params);

        } catch (Exception e) {
            // failures here are logged
            Log.e(TAG, "error reprocessing SMS", e);
        } finally {
            // onHandledIntent is called for every intent, whether the work above succeeded or
            // threw.
            onHandledIntent(intent);
        }
    }

    /**
     * Collects inbox SMS newer than the cutoff from DateUtils.addDays(lastRun, -1). With no
     * resolver or cursor the list is empty. An exception on any row ends the scan and returns the
     * rows gathered so far.
     */
    protected ArrayList<UserTransaction> readTxns(User user) {
        Date lastRun = DateUtils.getDate(null);
        // Rows dated at or before this cutoff stop the scan.
        long earliestSmsTime = DateUtils.addDays(lastRun, -1).getTime();

        ArrayList<UserTransaction> utList = new ArrayList<UserTransaction>();

        Uri smsUri = SmsConstants.SMS_URI;
        ContentResolver cr = getContentResolver();
        if (cr == null) {
            Log.e(TAG, "could not get content resolver");
            return utList;
        }
        Cursor cur = null;
        try {
            // Start with most recent, so that we can bail out when we hit old enough
            cur = cr.query(smsUri, null, null, null, "date DESC");
            if (cur == null) {
                Log.e(TAG, "could not get cursor");
                return utList;
            }
            boolean lastsms_recorded = false;
            // moveToFirst returns false on an empty result, which leaves the list empty.
            if (cur.moveToFirst()) {
                // The loop runs getCount times rather than testing moveToNext. It relies on the
                // finally block to advance the cursor once per pass, including passes ended by
                // continue.
                for (int i = 0, tot = cur.getCount(); i < tot; i++) {
                    try {
                        // Type 1 is a received inbox message; sent, draft and other rows are
                        // skipped.
                        boolean inbox = cur.getInt(cur.getColumnIndexOrThrow("type")) == 1;
                        if (!inbox)
                            continue;
                        // A null address skips the row instead of ending the whole scan.
                        String originalAddress = cur.getString(cur.getColumnIndexOrThrow("address"));
                        if (originalAddress == null)
                            continue;
                        // Addresses of up to 9 characters are normalised and kept; a 12-character
                        // phone number, for example, is skipped.
                        String address;
                        // Only short addresses (e.g. short codes) are matched
                        if (originalAddress.length() < 10) {
                            address = Utils.getNormalizedAddress(originalAddress);
                        } else {
                            // Not matching this SMS as its a very long address
                            continue;
                        }
                        String smsBody = cur.getString(cur.getColumnIndexOrThrow("body"));
                        if (smsBody == null) {
                            Log.w(TAG, "empty msg body, ignored");
                            continue;
                        }
                        long smsTime = cur.getLong(cur.getColumnIndexOrThrow("date"));
                        // This key is used for deduplication in saveUserData. For example, address
                        // ABC, body hash 812 and time 1700 give "ABC-812-1700", so identical text
                        // from the same sender at the same millisecond yields the same key.
                        String msgId = address + '-' + smsBody.hashCode() + '-' + smsTime;
                        // Rows come newest first, so the first row that reaches here is the newest
                        // usable inbox message. It is saved under lpsmsid and lpst even when it is
                        // older than the cutoff, because the age check comes after.
                        if (!lastsms_recorded) {
                            // Save the newest message so that from next time we start with this.
                            lastsms_recorded = true;
                            Utils.putString(this, "lpsmsid", msgId);
                            Utils.putLong(this, "lpst", smsTime);
                        }

                        // Every later row is at least as old as this one, so break ends the scan;
                        // the finally block still advances the cursor once.
                        if (earliestSmsTime >= smsTime) {
                            // This is an old msg. There is no point continuing.
                            break;
                        }
                        UserTransaction newTrans = new UserTransaction();
                        newTrans.setMsgId(msgId);
                        newTrans.setOriginalAddress(originalAddress);
                        newTrans.setAddress(address);
                        newTrans.setMsg(smsBody);
                        newTrans.setDate(new Date(smsTime));
                        newTrans.setUserId(user.getId());

                        utList.add(newTrans);
                    } finally {
                        cur.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error processing all SMSs", e);
        } finally {
            // The cursor is closed after normal completion, break or exception alike. A close
            // failure is only logged, so the list is still returned.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    Log.e(TAG, "error closing cursor", e);
                }
            }
        }
        return utList;
    }

    /**
     * Every transaction that is not inserted is removed from utList, so afterwards the list holds
     * exactly the created rows. Either list may be null and is then skipped. Transactions are
     * handled before accounts, all inside one callBatchTasks call, and a SQLException propagates
     * to the caller.
     */
    public void saveUserData(final UserTransactionDao utDao, final List<UserTransaction> utList, final UserAccountDao uaDao, final List<UserAccount> uaList) throws Exception {

        Log.e(TAG, "starting transaction inserts");
        // Do all txn inserts and account updates in DB transactions
        utDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                if (utList != null) {
                    // This holds the message ids inserted during this call and is checked first,
                    // so a repeated id in utList is dropped without a database lookup. A TreeSet
                    // with natural ordering rejects null, so each msgId must be non-null.
                    Set<String> addTxnIds = new TreeSet<String>();
                    for (Iterator<UserTransaction> utIt = utList.iterator(); utIt.hasNext(); ) {
                        UserTransaction ut = utIt.next();
                        // This flag is set when the row is dropped, so the insert below is
                        // skipped.
                        boolean updateTxnAndContinue = false;

                        // Check if already added in this method
                        if (addTxnIds.contains(ut.getMsgId())) {
                            utIt.remove();
                            updateTxnAndContinue = true;
                        } else {
                            // Check if already synced
                            UserTransaction dbTxn = utDao.getByMsgId(ut.getMsgId());
                            if (dbTxn != null) {
                                utIt.remove();
                                updateTxnAndContinue = true;
                            } else {
                                // When no stored row shares the msgId, findDuplicate may still
                                // return a stored row counted as the same transaction. That row is
                                // kept, marked not realtime and updated, and the new row is
                                // dropped.
                                UserTransaction dupTxn = utDao.findDuplicate(ut);
                                if (dupTxn != null) {
                                    utIt.remove();
                                    dupTxn.setRealtime(false);
                                    utDao.update(dupTxn);
                                    updateTxnAndContinue = true;
                                }
                            }
                        }
                        if (updateTxnAndContinue) {
                            continue;
                        } else {
                            // The row is inserted before its id is recorded, so a later row with
                            // the same msgId hits the first check.
                            utDao.create(ut);
                            addTxnIds.add(ut.getMsgId());
                        }
                    }
                }
                // Now update accounts as well.
                if (uaList != null) {
                    for (UserAccount account : uaList) {
                        // createOrUpdate inserts accounts that have no stored row and updates the
                        // rest.
                        uaDao.createOrUpdate(account);
                    }
                }
                return null;
            }
        });
        Log.e(TAG, "finished transaction inserts");
    }
}
