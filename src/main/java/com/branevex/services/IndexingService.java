/*
 * Keeps the txn_search full-text table in step with credit and debit transactions. The work runs
 * only with a connection and when the version saved under moneyview.version (default 3) equals the
 * current app version. index_lmd marks progress: at zero the table is emptied and every
 * transaction is indexed; otherwise only those the DAO returns for that date are inserted or
 * updated. Afterwards the table is optimized and index_lmd moves to the latest date_modified.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class IndexingService extends BaseIntentService {
    private static final String TAG = "IndexingService";

    public IndexingService() {
        super(IndexingService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ConnectionSource cs = getConnection();
            int curVersion = Utils.getAppVersion(this);

            int savedVersion = Utils.getInt(this, "moneyview.version", 3);
            // With a different saved version nothing is indexed, and index_lmd stays as it was.
            if (cs != null && savedVersion == curVersion) {
                try {
                    UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs, AppConfig.userTransactionTable);
                    long lastIndexingDate = Utils.getLong(this, "index_lmd", 0);
                    // A zero or negative mark means a full rebuild, so old rows are cleared before
                    // every transaction is inserted afresh.
                    if (lastIndexingDate <= 0) {
                        dao.executeRaw("DELETE from txn_search");
                    }
                    // A null date asks the DAO for all credit and debit transactions; otherwise
                    // the stored mark is passed as the cut-off.
                    List<UserTransaction> txns = dao.getCreditDebitTxns((lastIndexingDate > 0) ? new Date(lastIndexingDate) : null);
                    Iterator<UserTransaction> itr = txns.iterator();
                    while (itr.hasNext()) {
                        UserTransaction txn = itr.next();
                        try {
                            boolean needsUpdate = false;
                            // Only an incremental run looks the row up by docid; in a full rebuild
                            // the table was just emptied, so every transaction is inserted. The
                            // raw results are closed in finally, so the cursor is released even if
                            // iteration throws.
                            if (lastIndexingDate > 0) {
                                String query = "SELECT docid FROM txn_search WHERE docid = " + txn.getId();
                                GenericRawResults<String[]> rawResults = dao.queryRaw(query);
                                try {
                                    Iterator<String[]> updateCursor = rawResults.iterator();
                                    if (updateCursor.hasNext()) {
                                        needsUpdate = true;
                                    }
                                } finally {
                                    rawResults.close();
                                }
                            }
                            // Joins the searchable fields with trailing spaces, skipping empty or
                            // unknown names and a zero amount. Subtype, transaction type and
                            // payment type are appended unchecked, so a null shows as the text
                            // null. Example: message 'Rs 500 debited', address BANK and amount
                            // 500.0 start the text 'Rs 500 debited BANK 500.0 '.
                            StringBuilder details = new StringBuilder();
                            if (StringUtils.isNotEmpty(txn.getMsg())) {
                                details.append(txn.getMsg()).append(" ");
                            }
                            if (StringUtils.isNotEmpty(txn.getAddress())) {
                                details.append(txn.getAddress()).append(" ");
                            }
                            if (!StringUtils.isEmptyOrUnknown(txn.getMerchantName())) {
                                details.append(txn.getMerchantName()).append(" ");
                            }
                            if (!StringUtils.isEmptyOrUnknown(txn.getReceiverName())) {
                                details.append(txn.getReceiverName()).append(" ");
                            }
                            if (!StringUtils.isEmptyOrUnknown(txn.getSenderName())) {
                                details.append(txn.getSenderName()).append(" ");
                            }
                            if (!StringUtils.isEmptyOrUnknown(txn.getBankName())) {
                                details.append(txn.getBankName()).append(" ");
                            }
                            if (!StringUtils.isEmptyOrUnknown(txn.getTxnNote())) {
                                details.append(txn.getTxnNote()).append(" ");
                            }
                            if (txn.getAmount() != 0.0) {
                                details.append(txn.getAmount()).append(" ");
                            }
                            details.append(txn.getMsgSubType()).append(" ");
                            details.append(txn.getTxnType()).append(" ");
                            details.append(txn.getPaymentType()).append(" ");
                            // The category id is resolved to a name through the shared master data
                            // cache.
                            MasterDataCache cache = MasterDataCache.getInstance(this);
                            String categoryName = cache.getCategoryName(txn.getCategoryId());
                            if (!StringUtils.isEmptyOrUnknown(categoryName)) {
                                details.append(categoryName).append(" ");
                            }
                            if (needsUpdate) {
                                // The details are escaped because they sit inside a single-quoted
                                // SQL literal. txn_date takes the transaction date, or the receive
                                // date when that is null.
                                StringBuilder update = new StringBuilder("UPDATE txn_search SET txn_details = '")
                                        .append(StringUtils.escapeSQL(details.toString())).append("', txn_date = ");
                                if (txn.getTxnDate() != null) {
                                    update.append(txn.getTxnDate().getTime());
                                } else {
                                    update.append(txn.getDate().getTime());
                                }
                                // Matches on rowid, which in an SQLite full-text table is the same
                                // key the insert sets as docid.
                                update.append(" WHERE rowid = ").append(txn.getId());
                                dao.executeRaw(update.toString());
                            } else {
                                StringBuilder insert = new StringBuilder("INSERT INTO txn_search")
                                        .append(" (docid, txn_details, txn_date) VALUES (")
                                        .append(txn.getId()).append(", '").append(StringUtils.escapeSQL(details.toString())).append("', ");
                                if (txn.getTxnDate() != null) {
                                    insert.append(txn.getTxnDate().getTime());
                                } else {
                                    insert.append(txn.getDate().getTime());
                                }
                                insert.append(")");
                                dao.executeRaw(insert.toString());
                            }
                        } catch (Exception e) {
                            // A failure on one transaction is logged and the loop moves on, so one
                            // bad row does not stop the rest.
                            Log.e(TAG, "error processing transaction[" + txn.getId() + "] for indexing", e);
                        }
                    }
                    // SQLite's full-text command form: inserting 'optimize' into the column named
                    // after the table merges its index segments.
                    dao.executeRaw("INSERT INTO txn_search(txn_search) VALUES('optimize')");

                    // The mark advances only after the loop and only when a max date exists. If
                    // the outer try fails earlier, the next run repeats from the old mark.
                    Date date = dao.getMaxDate("date_modified");
                    if (date != null) {
                        Utils.putLong(this, "index_lmd", date.getTime());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error processing transactions for indexing", e);
                }
            }
        } finally {
            onHandledIntent(intent);
        }
    }
}
