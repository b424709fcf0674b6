package com.branevex.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.branevex.SmsConstants;
import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.db.model.AppInstall;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the received SMS that become transactions, and reports this install to the server.
 */
public class AppInstallHelper {

    private static final String TAG = "AppInstallHelper";

    private static AppInstallHelper instance;

    private final Context context;

    private AppInstallHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppInstallHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstallHelper(context);
        }
        return instance;
    }

    /** Reports this install to the server. */
    public void sendInstallEvent() {
        new BaseClient(context, null).registerInstall();
    }

    /** Reports this install again, unmarked, so that its referral (attribution) data is counted. */
    public void sendAttributionEvent() {
        Utils.putBoolean(context, "attribution_sent", false);
        new BaseClient(context, null).registerInstall();
    }

    /** Adds what the client doesn't fill itself: the device's account emails. */
    public static void fillInstall(Context context, AppInstall appInstall) {
        appInstall.setEmailIds(Utils.getUserEmailIds(context));
    }

    /**
     * The received SMS newer than the last processed one ("lpst"), or all of them with forceAll,
     * newest first; "lpst" then moves to the newest one read.
     */
    public static ArrayList<UserTransaction> readTransactions(Context context, User user, boolean forceAll) {
        long lastProcessed = forceAll ? 0L : Utils.getLong(context, "lpst", 0L);
        ArrayList<UserTransaction> txns = read(context, user, lastProcessed);
        long newest = lastProcessed;
        for (UserTransaction txn : txns) {
            newest = Math.max(newest, txn.getDate().getTime());
        }
        if (newest > lastProcessed) {
            Utils.putLong(context, "lpst", newest);
        }
        return txns;
    }

    /** The received SMS from startDate on (all with null), newest first. */
    public static ArrayList<UserTransaction> loadSmsTransactions(Context context, User user, Date startDate) {
        return read(context, user, startDate != null ? startDate.getTime() : 0L);
    }

    /**
     * Received messages dated at or after since. A personal number's messages are left out;
     * messages that the SMS gateway numbers pass on ("s:SENDER: text") count as SENDER's.
     */
    private static ArrayList<UserTransaction> read(Context context, User user, long since) {
        ArrayList<UserTransaction> txns = new ArrayList<UserTransaction>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SmsConstants.inboxUri, null, null, null, "date DESC");
            if (cursor == null) {
                return txns;
            }
            while (cursor.moveToNext()) {
                int typeIndex = cursor.getColumnIndex("type");
                if (typeIndex >= 0 && cursor.getInt(typeIndex) != 1) {
                    continue;
                }
                String addr = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                String msg = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                if (date < since || StringUtils.isEmpty(addr) || msg == null) {
                    continue;
                }
                if (addr.length() >= 10) {
                    if (addr.endsWith("9000000001") || addr.endsWith("9000000002")) {
                        String tmpMsg = msg.trim();
                        int icol = tmpMsg.indexOf(":", 2);
                        if (!tmpMsg.toLowerCase().startsWith("s:") || icol < 0) {
                            continue;
                        }
                        addr = tmpMsg.substring(2, icol).trim();
                        msg = tmpMsg.substring(icol + 1).trim();
                    } else if (!Utils.isValidSenderAddress(addr)) {
                        continue;
                    }
                }
                UserTransaction txn = new UserTransaction();
                txn.setOriginalAddress(addr);
                txn.setAddress(Utils.getNormalizedAddress(addr));
                txn.setMsg(msg);
                txn.setDate(new Date(date));
                if (user != null) {
                    txn.setUserId(user.getId());
                }
                txns.add(txn);
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading SMS", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return txns;
    }
}
