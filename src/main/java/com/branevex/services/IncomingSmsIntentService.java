/*
 * Turns SMS-received intents into realtime transactions. Once ready_for_sync is set, the PDUs are
 * decoded, grouped by normalized sender with relay-prefix handling, and saved through
 * SmsTransactionParser. The cache is then cleared, NEW_MESSAGES and NEW_SMS are broadcast, and a
 * new-data or split-only sync is triggered. An income notification may also be posted for credit
 * transactions. The current user and connection come from the base class, and onHandledIntent runs
 * whatever happens.
 */
package com.branevex.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.cache.CacheHelper;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncomingSmsIntentService extends BaseIntentService {
    private static final String TAG = "ISmsIntentService";

    public IncomingSmsIntentService() {
        super(IncomingSmsIntentService.class.getSimpleName());
    }

    /**
     * Decodes the pdus extra into messages in the order given. Returns null when the extra is
     * absent or any cast or decode throws, so callers must check for null; an empty pdus array
     * gives an empty array.
     */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        try {
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            if (pdus == null) {
                return null;
            }

            int pduCount = pdus.length;
            SmsMessage[] msgs = new SmsMessage[pduCount];
            for (int i = 0; i < pduCount; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }

            return msgs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an android.resource URI from the package name and the raw sound's resource id.
     */
    private Uri getSoundUri() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getPackageName() + "/" + R.raw.kaching);
    }

    /**
     * Processes the SMS messages carried by the intent.
     */
    private void processNewMessages(Intent intent) {
        if (Utils.getBoolean(this, "simulation_mode", false)) {
            Log.w(TAG, "in simulation mode, ignoring new sms");
            return;
        }
        ArrayList<UserTransaction> txns = retrieveMessages(intent);
        Log.i(TAG, "found transactions: " + txns.size());
        // Nothing is saved, cached or broadcast when no transaction survives parsing, for example
        // when no user id is available.
        if (txns.size() > 0) {
            ConnectionSource cs = getConnection();
            if (cs != null) {
                try {
                    UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
                    SmsTransactionParser processor = new SmsTransactionParser(this, getCurrentUser());
                    processor.initWithDao(dao);
                    // Saves the batch through a parser bound to the transaction DAO, then clears
                    // the cache and sends both broadcasts before deciding which sync to trigger.
                    processor.saveTransactions(this, cs, txns);
                    CacheHelper.clearCache(this);
                    this.sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
                    this.sendBroadcast(new Intent("com.branevex.NEW_SMS"));
                    boolean isNewSyncSms = Utils.getBoolean(this, "sync_new_sms", false);
                    boolean isMoreThanOneDay = false;
                    if (!isNewSyncSms) {
                        // last_sync_time defaults to now, so when it was never stored the gap is
                        // zero and only sync_new_sms can select a new-data sync. Example: a last
                        // sync 30 hours ago gives 108,000,000 ms, above the 86,400,000 ms (24
                        // hour) limit, so a new-data sync runs; otherwise a split-only sync runs
                        // unless AppConfig.splitSyncDisabled.
                        long curTime = System.currentTimeMillis();
                        long lastSyncTime = Utils.getLong(this, "last_sync_time", curTime);
                        if (curTime - lastSyncTime > 86400000L) {
                            isMoreThanOneDay = true;
                        }
                    }
                    if (isNewSyncSms || isMoreThanOneDay) {
                        SyncUtils.TriggerSyncNewDataOnly(this);
                    } else if (!AppConfig.splitSyncDisabled) {
                        SyncUtils.TriggerSyncSplitDataOnly(this);
                    }

                    boolean showIncomeTxnNotification = Utils.getBoolean(this, "income_alert", false);
                    // Income alerts need both app support and the user's income_alert setting.
                    // Only transactions whose message type is credit-transaction are collected,
                    // and the list is created only when one is found.
                    if (AppConfig.incomeAlertsSupported && showIncomeTxnNotification) {
                        List<UserTransaction> realtimeIncomeTxns = null;
                        for (UserTransaction txn : txns) {
                            if ("credit-transaction".equals(txn.getMsgType())) {
                                if (realtimeIncomeTxns == null) {
                                    realtimeIncomeTxns = new ArrayList<UserTransaction>();
                                }
                                realtimeIncomeTxns.add(txn);
                            }
                        }

                        if (realtimeIncomeTxns != null && realtimeIncomeTxns.size() > 0) {
                            sendIncomeAlert(realtimeIncomeTxns);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while saving or notifying is logged and swallowed, so the intent
                    // still completes.
                    Log.e(TAG, "error processing new SMS", e);
                }
            }
        }
    }

    /**
     * Read message from pdus.
     */
    private ArrayList<UserTransaction> retrieveMessages(Intent intent) {
        // Builds one unsaved transaction per normalized sender address, stamped with the current
        // time, the user's id and the realtime flag. Returns an empty list when no user id is
        // available or the intent holds no readable PDUs.
        ArrayList<UserTransaction> txns = new ArrayList<UserTransaction>();
        String userId = null;
        User user = getCurrentUser();
        if (user != null) {
            userId = user.getId();
        }
        if (userId == null) {
            return txns;
        }
        SmsMessage[] msgs = IncomingSmsIntentService.getMessagesFromIntent(intent);
        if (msgs != null) {
            LocationInfo locationInfo = new LocationInfo(getBaseContext());
            java.util.Map<String, UserTransaction> map = new CaseInsensitiveMap<UserTransaction>(msgs.length);
            UserTransaction latestTxn = null;

            // Holds the sender named by the last prefixed relay message, so later relay parts
            // without the prefix are filed under that sender within this batch.
            String tmpAdd = null;
            // For every SMS message received,
            for (SmsMessage sms : msgs) {
                String address = sms.getOriginatingAddress();
                String msg = sms.getMessageBody();
                if (StringUtils.isEmpty(address) || StringUtils.isEmpty(msg)) {
                    continue;
                }
                // Only addresses of ten or more characters are checked; shorter ones skip both the
                // relay handling and the sender validity check.
                if (address.length() >= 10) {
                    // Messages from these senders may name the real sender as an "s:<address>:" prefix
                    if (address.endsWith("9000000001") || address.endsWith("9000000002")) {
                        msg = msg.trim();
                        // Searching from index 2 skips the colon of the s: prefix, and the prefix
                        // match ignores case. Example: 's:SENDER: Rs 500' gives extraPos 8,
                        // address SENDER and message 'Rs 500'.
                        int extraPos = msg.indexOf(":", 2);
                        if (msg.regionMatches(true, 0, "s:", 0, 2) && extraPos >= 0) {
                            tmpAdd = msg.substring(2, extraPos).trim();
                            msg = msg.substring(extraPos + 1).replaceAll("^\\s+", "");
                            address = tmpAdd;
                        } else if (tmpAdd != null) {
                            address = tmpAdd;
                        } else {
                            // A relay part with no prefix and no earlier sender in this batch is
                            // dropped.
                            continue;
                        }
                    } else if (!Utils.isValidSenderAddress(address)) {
                        continue;
                    }
                }
                final String normAddress = Utils.getNormalizedAddress(address);
                // The case-insensitive map joins multipart messages: a later part from the same
                // normalized address appends its raw body to the first part's message instead of
                // making a new transaction.
                if (!map.containsKey(normAddress)) {

                    UserTransaction txn = new UserTransaction();
                    txn.setOriginalAddress(address);
                    txn.setAddress(normAddress);
                    txn.setMsg(msg);
                    txn.setDate(new Date());
                    txn.setUserId(userId);
                    txn.setRealtime(true);

                    map.put(normAddress, txn);
                } else {
                    UserTransaction txn = map.get(normAddress);
                    txn.setMsg(txn.getMsg() + sms.getMessageBody());
                }
            }

            for (UserTransaction txn : map.values()) {
                txns.add(txn);
                if (latestTxn == null) {
                    latestTxn = txn;
                } else {
                    if (DateUtils.isAfter(txn.getDate(), latestTxn.getDate())) {
                        latestTxn = txn;
                    }
                }
            }

            if (latestTxn != null) {
                int checksum = latestTxn.getMsg().hashCode();

                String refId = latestTxn.getAddress() + "-" + checksum + "-" + latestTxn.getDate().getTime();
            }
        }
        return txns;
    }

    /**
     * Builds one notification for all income transactions. The title is the formatted total plus
     * the income-now text, and the content line is the count, the singular or plural word and the
     * comma-joined sources. The expanded text has one 'time : amount - source' line per
     * transaction. Example: amounts 500 and 250 from A and B give a title for 750 and content '2
     * <transactions> - A, B'.
     */
    private void sendIncomeAlert(List<UserTransaction> incomeTxns) {
        if (incomeTxns == null || incomeTxns.size() == 0) {
            return;
        }

        StringBuilder title = new StringBuilder();
        StringBuilder subTitle = new StringBuilder();
        StringBuilder bigText = new StringBuilder();

        if (incomeTxns.size() > 0) {
            int count = incomeTxns.size();
            double totalAmt = 0.0;
            for (UserTransaction txn : incomeTxns) {
                String senderName = txn.getSenderName();
                String txnSrc = senderName;

                // The source falls back from sender name to merchant name to the payment type's
                // display string plus ' Payment'.
                if (StringUtils.isEmptyOrUnknown(senderName)) {
                    txnSrc = txn.getMerchantName();
                }

                if (StringUtils.isEmptyOrUnknown(txnSrc)) {
                    String paymentType = txn.getPaymentType();
                    txnSrc = Utils.getDisplayStr(paymentType, null) + " Payment";
                }

                double amt = txn.getAmount();
                totalAmt += amt;

                if (subTitle.length() > 0) {
                    subTitle.append(", ");
                }

                subTitle.append(txnSrc);

                bigText.append(DailyAlarmService.shortTimeFormat.format(txn.getTxnDate())).append(" : ");
                bigText.append(Utils.getCurrencyFormat().format(amt)).append(" - ").append(txnSrc).append("\n");
            }
            title.append(Utils.getCurrencyFormat().format(totalAmt)).append(" ");
            title.append(getString(R.string.notification_msg_income_now));

            StringBuilder contentText = new StringBuilder();
            contentText.append(count).append(" ");
            contentText.append(count > 1 ? getString(R.string.notification_msg_transactions) : getString(R.string.notification_msg_transaction));
            contentText.append(" - ").append(subTitle.toString());

            // The content line goes in as contentBigText, which sendNotification shows as the
            // collapsed text. The per-transaction lines go in as contentText, which fills the
            // expanded BigTextStyle.
            sendNotification(-8, "income_realtime", title.toString(), contentText.toString(), bigText.toString(), getSoundUri());
        }
    }


    /**
     * notificationId only sets the request code of the tap PendingIntent. The notification is
     * posted under tag mType with id 1, so a newer alert of the same type replaces the older one.
     * Tapping opens LauncherActivity with notification_type set to mType, and auto-cancel removes
     * the alert on tap.
     */
    private void sendNotification(int notificationId, String mType, String contentTitle, String contentBigText, String contentText, Uri soundUri) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, LauncherActivity.class);
        notificationIntent.putExtra("notification_type", mType);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_launcher_bw)
            .setContentTitle(contentTitle)
            .setColor(getResources().getColor(R.color.branevex_primary_dark_color))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
            .setContentText(contentBigText);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        // Settings action
        Intent settingsIntent = new Intent(this, LauncherActivity.class);
        settingsIntent.putExtra("notification_type", "settings");
        // The settings action opens LauncherActivity with notification_type settings. The share
        // action fires a plain-text ACTION_SEND carrying the share subject and text.
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(this, -7, settingsIntent, 0);

        mBuilder.addAction(android.R.drawable.ic_menu_preferences, getString(R.string.settings), settingsPendingIntent);

        // Share action
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
        PendingIntent sharingPendingIntent = PendingIntent.getActivity(this, -7, sharingIntent, 0);

        mBuilder.addAction(android.R.drawable.ic_menu_share, getString(R.string.share), sharingPendingIntent);

        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        }

        mNotificationManager.notify(mType, 1, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Nothing is processed until ready_for_sync is set. last_sms_recd_time is recorded
            // only on that path, even when the SMS yields no transaction.
            boolean initDone = Utils.getBoolean(this, "ready_for_sync", false);
            if (initDone) {
                processNewMessages(intent);
                Utils.putLong(this, "last_sms_recd_time", System.currentTimeMillis());
            } else {
                Log.e(TAG, "initialization isn't over yet, waiting...");
            }
        } finally {
            onHandledIntent(intent);
        }
    }
}
