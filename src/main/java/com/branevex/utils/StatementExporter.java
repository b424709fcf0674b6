package com.branevex.utils;

import android.util.Log;

import com.branevex.activities.BaseActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes the user's transactions as a CSV file (one row each, newest first) into the activity's
 * file store.
 */
public final class StatementExporter {

    private static final String TAG = "StatementExporter";

    private StatementExporter() {
    }

    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /** False when nothing could be written (the file is then left out). */
    public static boolean export(BaseActivity activity, String fileName) {
        ConnectionSource connection = activity.getConnection();
        if (connection == null) {
            return false;
        }
        FileOutputStream out = activity.getStorage().openOutputStream(fileName, false);
        if (out == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write("Date,Account,Merchant,Category,Type,Amount,Note");
            writer.newLine();
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection);
            MasterDataCache cache = MasterDataCache.getInstance(activity);
            for (UserTransaction txn : dao.getAllTxns()) {
                if (txn.isMarkedAsDelete() || txn.isIgnoreMsg()) {
                    continue;
                }
                String merchant = StringUtils.isNotEmpty(txn.getMerchantName()) ? txn.getMerchantName() : txn.getAddress();
                writer.write(csv(txn.getTxnDate() != null ? format.format(txn.getTxnDate()) : "") + ","
                        + csv(txn.getAccountId()) + ","
                        + csv(merchant) + ","
                        + csv(cache.getCategoryName(txn.getCategoryId())) + ","
                        + csv(txn.getMsgType()) + ","
                        + String.format(Locale.ENGLISH, "%.2f", txn.getAmount()) + ","
                        + csv(txn.getTxnNote()));
                writer.newLine();
            }
            writer.close();
            writer = null;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error exporting " + fileName, e);
            activity.getStorage().removeFile(fileName);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }
}
