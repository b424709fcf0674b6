/*
 * Runs as an alarm-driven intent service that turns the user's stored transactions, bills, budget
 * and app-version state into notifications, then creates due bills from billers and may start a
 * sync and an automatic backup. onHandleIntent reads the "forced" and "type" extras, always calls
 * sendSpendAlert, and calls each other alert method whose type matches (or every enabled one when
 * forced). Each alert method queries the DAOs, builds its text and hands it to a send*Notification
 * helper, which styles it through buildNotification and posts it with NotificationManager. The
 * instance fields are shared state: bundle collects per-alert analytics flags that are logged in
 * the finally block, and alertCount, raised by every posting helper, decides whether the referral
 * alert may go out. billerIcon is written by isWhizPayAvailable and read then cleared by
 * sendBillNotification, so that lookup has to run before the icon is used.
 */
package com.branevex.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.BackupTransfer;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds per-instance state across calls: alertCount is never reset in this class, so it keeps
 * counting over every intent the same instance handles, while onHandleIntent overwrites the bundle
 * keys at the start of each non-null intent.
 */
public class DailyAlarmService extends BaseIntentService {

    private static final String TAG = "DailyAlarmService";

    public static final String SPACE = " ";

    /**
     * Extra key for the notification tag sent to UpdateBillService by the "Don't show" action; its
     * value "Tag" is the same literal the bill content intents use.
     */
    public static final String KEY_NOTIFICATION_TAG = "Tag";

    /**
     * Extra keys for the bill id and biller name; sendBillNotification writes the same literals
     * "BillId" and "BillerName" directly, so changing a value here changes only the
     * UpdateBillService intent.
     */
    public static final String KEY_BILL_ID = "BillId";
    public static final String KEY_BILLER_NAME = "BillerName";

    /**
     * Each request code is both a PendingIntent request code and a notification id (paired with a
     * string tag). The negative values stay outside the 1000–9999 range that Utils.randInt
     * produces for action buttons.
     */
    public static final int REQUEST_CODE_SPEND_WEEKLY = -1;
    public static final int REQUEST_CODE_SPEND_DAILY = -2;
    public static final int REQUEST_CODE_BILLS_REMINDER = -3;
    public static final int REQUEST_CODE_SPEND_MONTHLY = -4;
    public static final int REQUEST_CODE_VERSION_UPDATE = -5;
    public static final int REQUEST_CODE_CASH_SPEND_REMINDER = -6;
    public static final int REQUEST_CODE_SETTINGS = -7;
    public static final int REQUEST_CODE_INCOME_REALTIME = -8;
    /**
     * Shared by sendBudgetAlert, sendBiMonthlyBudgetAlert and sendSetMonthlyBudgetAlert. The first
     * two also share the tag "budget", so a later one replaces an earlier one in the shade, while
     * "set_budget" posts separately.
     */
    public static final int REQUEST_CODE_BUDGET_MONTHLY = -9;
    public static final int REQUEST_CODE_CASH_TXN = -10;

    private static final String PAYMENT_PORTAL = "payment_portal";

    /**
     * Bill query window in days around today: overdue bills from three days before the start of
     * today, due bills up to two days after the end of today.
     */
    public static final int DEFAULT_MAX_DAYS_FOR_DUE_BILLS = 2;
    public static final int DEFAULT_MAX_DAYS_FOR_OVERDUE_BILLS = -3;

    /**
     * dd/MM dates each line of weekly and monthly spend summaries; shortTimeFormat (HH:mm) is used
     * for the daily summary, where every transaction falls on the same day.
     */
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM");
    public static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Icon resource base name set only when isWhizPayAvailable returns 1. sendBillNotification
     * clears it after use so the next bill does not pick up a stale icon.
     */
    private String billerIcon = null;

    /**
     * Analytics parameters for the "Daily Alarm" event; the alert methods set their flags here and
     * onHandleIntent logs it whatever the outcome.
     */
    Bundle bundle = new Bundle();

    /**
     * Number of notifications posted. Each posting helper increments it, and onHandleIntent allows
     * the referral alert only while it is still 0 (unless forced).
     */
    private int alertCount = 0;

    /**
     * Passes the class's simple name up to BaseIntentService and sets the maximum fraction digits
     * of the format returned by Utils.getCurrencyFormat to zero before any amounts are formatted.
     */
    public DailyAlarmService() {
        super(DailyAlarmService.class.getSimpleName());
        Utils.getCurrencyFormat().setMaximumFractionDigits(0);
    }

    /**
     * Reads the monthly budget from default shared preferences; a missing value reads as 0, and
     * callers treat any value of 0 or below as "no budget set".
     */
    private int getBudget() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt("pref_key_set_budget", 0);
    }


    /**
     * Posts a spend summary. Tapping it starts NotificationService with the notification type, and
     * the action buttons depend on the period and on whether a budget exists. Reuses
     * buildNotification for title, text and big text, then adds the optional sound before posting
     * under the type as tag.
     */
    private void sendNotification(int requestCode, String notificationType, String title, String header,
                                  String summary, Uri soundUri) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("notification_type", notificationType);
        // FLAG_CANCEL_CURRENT with a per-type request code replaces any earlier pending intent of
        // the same type, so a tap always carries the newest extras.
        PendingIntent contentIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        buildNotification(mBuilder, title, header, summary);

        mBuilder.setContentIntent(contentIntent);

        Intent intentSettings = null;
        int budget = getBudget();
        // && binds tighter than ||, so this reads as (monthly or weekly) and no budget. A monthly
        // report with budget 0 gets "Set Budget"; the daily report, or any report when a budget
        // exists, gets Settings and Share instead.
        if (requestCode == REQUEST_CODE_SPEND_MONTHLY && budget<=0  || requestCode == REQUEST_CODE_SPEND_WEEKLY && budget<=0) {
            intentSettings = new Intent(this, NotificationService.class);
            intentSettings.putExtra("notification_type", "set_budget");
            // Carries the notification id so the handler can tell which notification the Set
            // Budget tap came from.
            intentSettings.putExtra("notification_id", requestCode);

            // Extras do not make PendingIntents distinct, and this intent targets the same
            // NotificationService component as the content intent. A separate random request code
            // keeps it from overwriting the content intent.
            contentIntent = PendingIntent.getService(this, Utils.randInt(1000,9999), intentSettings, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(R.drawable.ic_action_set_monthly_budget, "Set Budget", contentIntent);
        } else {
            intentSettings = new Intent(this, NotificationService.class);
            intentSettings.putExtra("notification_type", "settings");
            contentIntent = PendingIntent.getService(this, Utils.randInt(1000,9999), intentSettings, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(android.R.drawable.ic_menu_preferences, getString(R.string.settings), contentIntent);
            // Share action builds a plain-text ACTION_SEND with subject and text from string
            // resources and fires it as an activity PendingIntent.
            Intent inviteIntent = new Intent(Intent.ACTION_SEND);
            inviteIntent.setType("text/plain");
            inviteIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            inviteIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            contentIntent = PendingIntent.getActivity(this, Utils.randInt(1000,9999), inviteIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            mBuilder.addAction(android.R.drawable.ic_menu_share, "Share App", contentIntent);
        }

        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        }

        // Tag plus id identify the notification, so a second spend report of the same type
        // replaces the first rather than stacking.
        mNotificationManager.notify(notificationType, requestCode, mBuilder.build());
        alertCount++;
        return;
    }

    /**
     * Posts a budget-related notification with no action buttons. The header serves as both the
     * collapsed text and the big text, and notification_id lets NotificationService know which id
     * the tap came from.
     */
    private void sendBudgetNotification(int requestCode, String notificationType, String title,
                                        String header, Uri soundUri){
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("notification_id", requestCode);
        intent.putExtra("notification_type", notificationType);
        PendingIntent contentIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // Passes header twice, so the expanded BigTextStyle shows the same sentence as the
        // collapsed line.
        buildNotification(mBuilder, title, header, header);
        mBuilder.setContentIntent(contentIntent);
        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        }

        mNotificationManager.notify(notificationType, requestCode, mBuilder.build());
        alertCount++;
    }

    private void sendCashWdlNotification(int requestCode, String notificationType, String title, String header,
                                         String summary, Uri soundUri) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("notification_type", notificationType);
        PendingIntent contentIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        buildNotification(mBuilder, title, header, summary);

        mBuilder.setContentIntent(contentIntent);

        Intent intentSettings = null;

        intentSettings = new Intent(this, NotificationService.class);
        intentSettings.putExtra("notification_type", "settings");
        contentIntent = PendingIntent.getService(this, Utils.randInt(1000,9999), intentSettings, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.addAction(android.R.drawable.ic_menu_preferences, getString(R.string.settings), contentIntent);

        intentSettings = new Intent(this, NotificationService.class);
        intentSettings.putExtra("notification_type", "add-cash-spend");
        contentIntent = PendingIntent.getService(this, Utils.randInt(1000,9999), intentSettings, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.addAction(android.R.drawable.ic_menu_add, "Add Spend", contentIntent);

        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        }

        mNotificationManager.notify(notificationType, requestCode, mBuilder.build());
        alertCount++;
    }

    /**
     * Posts a cash-transaction notification whose tap sends the id, type and title to
     * NotificationService. It has no action buttons, and header again fills both the collapsed and
     * the expanded text.
     */
    private void sendCashTxnNotification(int requestCode, String notificationType, String title, String header,
                                         Uri soundUri) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, NotificationService.class);
        intent.putExtra("notification_id", requestCode);
        intent.putExtra("notification_type", notificationType);
        // The title travels in the intent, so the handler can tell the withdrawal prompt ("ATM
        // Cash withdrawal") from the daily reminder ("Enter cash spend"); both share the same type
        // and id.
        intent.putExtra("title", title);

        PendingIntent contentIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        buildNotification(mBuilder, title, header, header);

        mBuilder.setContentIntent(contentIntent);

        mBuilder.setAutoCancel(true);
        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        }

        mNotificationManager.notify(notificationType, requestCode, mBuilder.build());
        alertCount++;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private NotificationCompat.Builder setPriority(NotificationCompat.Builder mBuilder) {
        return mBuilder.setPriority(Notification.PRIORITY_MAX);
    }

    /**
     * Convenience overload: iconId -1 means no large icon, and bigPicture false means BigTextStyle
     * is always applied.
     */
    protected NotificationCompat.Builder buildNotification(NotificationCompat.Builder mBuilder, String title, String header, String summary) {
        return buildNotification(mBuilder, title, header, summary, -1, false);
    }

    /**
     * Applies the common look (title, text, auto-cancel, brand colour, monochrome small icon) to
     * the given builder and returns the same builder.
     */
    protected NotificationCompat.Builder buildNotification(NotificationCompat.Builder mBuilder, String title, String header, String summary, int iconId, boolean bigPicture) {
        // Resource ids from getIdentifier are 0 when not found and callers start at -1, so only a
        // real id sets the large icon. sendBillNotification passes its biller small-icon id here,
        // so that icon becomes the large icon.
        if (iconId > 0) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconId));
        }
        mBuilder.setContentTitle(title)
                .setContentText(header)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.branevex_primary_dark_color))
                .setSmallIcon(R.drawable.ic_launcher_bw);
        // When a custom big picture view will be attached after build, BigTextStyle is skipped so
        // it does not compete with that expanded view.
        if (!bigPicture) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(summary));
        }

        return mBuilder;
    }

    /**
     * Entry point for each alarm intent. The finally block logs the analytics bundle and calls
     * onHandledIntent on every path that enters the try, including the early returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no type, so no alert runs. The bundle is logged as it stands,
        // which may still hold values from an earlier intent on this instance.
        if (intent == null) {
            try {
                Utils.logEvent(this, "Daily Alarm", bundle);
            } catch (Exception ignored) {}
            onHandledIntent(intent);
            return;
        }

        try {
            Bundle bundle2 = intent.getExtras();
            // forced makes every enabled alert run regardless of type; type picks a single alert
            // when not forced.
            boolean forced = bundle2.getBoolean("forced", false);
            int type = bundle2.getInt("type", 10);


            // Resets every analytics key before the early returns, so even a run that stops for a
            // missing user or unfinished initialization logs this run's type with all flags
            // cleared.
            bundle.putInt("Type", type);
            bundle.putString("Spend Alert Type", "None");
            bundle.putInt("Bill Alerts", 0);
            bundle.putBoolean("Bill Alert Count", false);
            bundle.putBoolean("Update Alert", false);
            bundle.putBoolean("Cash Txn Alert", false);
            bundle.putBoolean("Budget Alert", false);
            bundle.putBoolean("Set Budget Alert", false);
            bundle.putBoolean("BiMonthly Budget Alert", false);
            bundle.putBoolean("ATM Withdrawal Alert", false);

            // Without a registered user nothing can be generated; the return still passes through
            // finally.
            User user = getCurrentUser();
            if (user == null) {
                Log.e(TAG, "haven't registered with the server yet, cannot generate alarms yet - WAITING...");
                return;
            }

            // ready_for_sync defaults to false, so a device that never stored it waits until
            // initialization has set it.
            boolean initialized = Utils.getBoolean(this, "ready_for_sync", false);
            if (!initialized) {
                Log.e(TAG, "initialization isn't over yet, waiting...");
                return;
            }

            ConnectionSource connectionSource = getConnection();
            if (connectionSource == null) {
                return;
            }

            // One try covers every alert and generateBills, so an exception thrown by any alert
            // skips all later alerts and bill generation for this run. The sync and backup below
            // still run.
            try {
                // Always called, because it decides on its own from the date and type whether a
                // daily, weekly or monthly report is due.
                sendSpendAlert(connectionSource, type);
                if (forced || type == AppConfig.BILL_ALERT_TYPE) {
                    if (AppConfig.BILL_ALERT_ENABLED) {
                        sendBillAlert(connectionSource);
                    }
                }
                if (forced || type == AppConfig.UPDATE_ALERT_TYPE) {
                    if (!AppConfig.UPDATE_AND_REFERRAL_DISABLED) {
                        sendUpdateAlert(connectionSource);
                    }
                }
                if (forced || type == AppConfig.CASH_WDL_ALERT_TYPE) {
                    if (AppConfig.CASH_WDL_ALERT_ENABLED) {
                        sendCashWdlAlert(connectionSource);
                    }
                }

                if (forced || type == AppConfig.BUDGET_ALERT_TYPE) {
                    if (AppConfig.BUDGET_ALERT_ENABLED) {
                        sendBudgetAlert(connectionSource);
                    }
                }
                if (forced || type == AppConfig.BIMONTHLY_BUDGET_ALERT_TYPE) {
                    if (AppConfig.BIMONTHLY_BUDGET_ALERT_ENABLED) {
                        sendBiMonthlyBudgetAlert(connectionSource);
                    }
                }
                if (forced || type == AppConfig.SET_BUDGET_ALERT_TYPE) {
                    if (AppConfig.SET_BUDGET_ALERT_ENABLED) {
                        sendSetMonthlyBudgetAlert(connectionSource);
                    }
                }
                if (forced || type == AppConfig.CASH_TXN_ALERT_TYPE) {
                    if (AppConfig.CASH_TXN_ALERT_ENABLED) {
                        sendCashTxnAlert(connectionSource);
                    }
                }
                // Without forced, the referral alert goes out only if alertCount is still 0, so it
                // never piles onto other notifications. It is also blocked by the update/referral
                // kill switch.
                if ((forced || (alertCount == 0 && type == AppConfig.REFERRAL_ALERT_TYPE)) && !AppConfig.UPDATE_AND_REFERRAL_DISABLED) {
                    if (Utils.canSendReferralEnabledAlert(this, connectionSource, user)) {
                        if (Utils.sendReferralNotification(this, connectionSource)) {
                            // The referral helper posts outside this class's helpers, so the count
                            // is raised here by hand when it reports success.
                            alertCount++;
                        }
                    }
                }

                // Runs on every non-null intent of a registered, initialized user, whatever the
                // type.
                generateBills(connectionSource, user);
            } catch(Exception e) {
                Log.e(TAG, "error in daily alarm", e);
            }

            // sync_in_progress defaults to true, so when the flag was never stored, both the sync
            // trigger and the auto backup are skipped.
            boolean syncInProgress = Utils.getBoolean(this, "sync_in_progress", true);
            if (!syncInProgress) {
                long now = System.currentTimeMillis();
                // A missing last_sync_time defaults to now, making the difference 0, so a device
                // with no recorded sync never triggers one here.
                long lastSyncTime = Utils.getLong(this, "last_sync_time", now);
                // 1000*60*60*24 = 86,400,000 ms, which fits in an int. A last sync 25 hours ago
                // gives 90,000,000 > 86,400,000 and starts a new-data-only sync.
                if (now - lastSyncTime > (1000 * 60 * 60 * 24)) {
                    // last sync was older than 1 day
                    SyncUtils.TriggerSyncNewDataOnly(this);
                }

                //backup my data automatically
                try {
                    // Backup failures are swallowed so they cannot stop onHandledIntent in the
                    // finally block.
                    BackupTransfer.performAutoBackup(this, connectionSource, user);
                } catch (Exception ignored) {}
            }
        } finally {
            try {
                Utils.logEvent(this, "Daily Alarm", bundle);
            } catch (Exception ignored) {}
            onHandledIntent(intent);
        }
    }

    /**
     * Picks one report period from today's date, checks that the matching kind is enabled and that
     * this alarm's type is that kind, sums expenses in the period, and posts one summary
     * notification.
     */
    private void sendSpendAlert(ConnectionSource connectionSource, int type) throws SQLException {

        UserTransactionDao dao = DaoFactory.getUserTransactionDao(connectionSource);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Date start = null;
        Date end = null;
        boolean weekly = false;
        boolean monthly = false;

        // All period bounds are built from the start of today, so "end" is midnight at the start
        // of today and today's transactions fall outside every report.
        Date now = DateUtils.startOfDay(null);

        Date firstDayOfMonth = DateUtils.startOfMonth(null);

        Date firstDayOfWeek = DateUtils.startOfWeek(null);

        // Checked first, so when the first of the month is also the weekly trigger day, only the
        // monthly report for the previous calendar month is considered.
        if (now.equals(firstDayOfMonth)) {
            start = DateUtils.addMonths(now, -1);
            end = now;
            monthly = true;
        } else if (now.equals(DateUtils.addDays(firstDayOfWeek, 1))) {
            // Weekly report covers the seven days before today. It fires on the day after
            // DateUtils.startOfWeek, whatever weekday that method treats as the start.
            start = DateUtils.addDays(now, -7);
            end = now;
            weekly = true;
        } else {
            // Daily report covers yesterday. Only this path honours the daily-report preference,
            // which defaults to on; weekly and monthly ignore it.
            start = DateUtils.addDays(now, -1);
            end = now;
            if (preferences.getBoolean("pref_key_daily_report", true) == false) {
                return;
            }
        }

        // each report goes out only when it is enabled and this alarm is of its type
        if ((weekly && !(AppConfig.WEEKLY_SPEND_ALERT_ENABLED && type == AppConfig.WEEKLY_SPEND_ALERT_TYPE))
                || (monthly && !(AppConfig.MONTHLY_SPEND_ALERT_ENABLED && type == AppConfig.MONTHLY_SPEND_ALERT_TYPE))
                || (!weekly && !monthly && !(AppConfig.DAILY_SPEND_ALERT_ENABLED && type == AppConfig.DAILY_SPEND_ALERT_TYPE))) {
            return;
        }


        // The list drives the transaction lines and the headline total. The monthly budget figure
        // comes separately from getSpendForBudget, which counts only "personal" transactions.
        List<UserTransaction> list = dao.getExpenseTxnList(start, end);

        StringBuilder summary = new StringBuilder();
        StringBuilder line1 = new StringBuilder();

        // Budget lines are prepended only for monthly reports with a positive budget; they are
        // appended to summary before any transaction lines.
        int budget = 0;
        if (monthly) {
            budget = getBudget();
            double expenseSum = 0.0;
            if (budget > 0) {
                expenseSum = getSpendForBudget(connectionSource, start, end);

                // The int cast truncates toward zero. With budget 5000 and spend 4999.40, residual
                // is (int)0.6 = 0, so the message reports spend equal to the budget. At 4998.90
                // residual is 1 and reports under budget.
                int residual = (int) (budget - expenseSum);
                if (residual > 0) {
                    summary.append("Here’s an overview of your monthly spending. You were under your budget.");
                    summary.append("\nBudget:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(budget));
                    summary.append("\nSpend:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(expenseSum));
                    summary.append("\n\n");

                } else if (residual < 0) {
                    summary.append("Here’s an overview of your monthly spending. You were over your budget.");
                    summary.append("\nBudget:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(budget));
                    summary.append("\nSpend:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(expenseSum));
                    summary.append("\n\n");

                } else if (residual == 0) {
                    summary.append("Here’s an overview of your monthly spending. Your spend up to the budget");
                    summary.append("\nBudget:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(budget));
                    summary.append("\nSpend:").append(SPACE).append(Utils.getCurrencyFormatNoDecimals().format(expenseSum));
                    summary.append("\n\n");

                }


            }
        }

        // An empty list posts nothing, even when monthly budget lines were already built.
        if (list.size() > 0) {
            double sum = 0.0;
            int count = list.size();
            for (UserTransaction txn : list) {
                // Merchant label falls back through merchant name, receiver name, vendor, then
                // payment type. Each step is tried only while the previous value is empty or
                // unknown per StringUtils.isEmptyOrUnknown.
                String merchant = txn.getMerchantName();
                if (StringUtils.isEmptyOrUnknown(merchant)) {
                    merchant = txn.getReceiverName();
                }
                if (StringUtils.isEmptyOrUnknown(merchant)) {
                    merchant = txn.getVendor();
                }
                if (StringUtils.isEmptyOrUnknown(merchant)) {
                    merchant = txn.getPaymentType();
                    if (StringUtils.isEmptyOrUnknown(merchant)) {
                        // A cash debit expense with no payment type is labelled "cash" before the
                        // " Payment" suffix is added.
                        if ("cash-spend".equalsIgnoreCase(txn.getTxnType()) &&
                                "expense".equalsIgnoreCase(txn.getMsgSubType())
                                && "debit-transaction".equalsIgnoreCase(txn.getMsgType())
                                ) {
                            merchant = "cash";
                        }
                    }
                    // Every payment-type fallback gets " Payment" appended, so a nameless card
                    // transaction shows as its payment type's display string followed by "
                    // Payment".
                    merchant = Utils.getDisplayStr(merchant, null) + " Payment";
                }
                sum += txn.getAmount();
                // Joins merchants with ", " into the one-line summary used as the collapsed text,
                // e.g. "3 transactions - A, B, C".
                if (line1.length() > 0) {
                    line1.append(", ");
                }
                line1.append(merchant);

                // Multi-day reports show the dd/MM date per line; the daily report shows HH:mm,
                // since every line is from yesterday.
                if (weekly || monthly) {
                    summary.append(shortDateFormat.format(txn.getTxnDate())).append(" : ");
                } else {
                    summary.append(shortTimeFormat.format(txn.getTxnDate())).append(" : ");
                }
                summary.append(Utils.getCurrencyFormat().format(txn.getAmount()))
                        .append(" - ")
                        .append(merchant)
                        .append("\n");
            }
            StringBuilder header = new StringBuilder();
            // Headline total is the plain sum of all listed expenses, formatted through
            // Utils.getCurrencyFormat.
            header.append(Utils.getCurrencyFormat().format(sum))
                    .append(" ");
            if (monthly) {
                header.append(getString(R.string.notification_msg_spent_last_month));
            } else if (weekly) {
                header.append(getString(R.string.notification_msg_spent_last_week));
            } else {
                header.append(getString(R.string.notification_msg_spent_yesterday));
            }

            StringBuilder p = new StringBuilder();
            p.append(count).append(" ");
            // Singular or plural resource string chosen by count; exactly 1 transaction uses the
            // singular.
            if (count > 1) {
                p.append(getString(R.string.notification_msg_transactions));
            } else {
                p.append(getString(R.string.notification_msg_transaction));
            }
            p.append(" - ")
                    .append(line1.toString());

            // Each period has its own request code and tag, so daily, weekly and monthly reports
            // can be shown side by side. The analytics bundle records which one went out.
            if (monthly) {
                bundle.putString("Spend Alert Type", "Monthly");
                sendNotification(REQUEST_CODE_SPEND_MONTHLY, "spend_monthly",
                        header.toString(), p.toString(), summary.toString(), null);
            } else if (weekly) {
                bundle.putString("Spend Alert Type", "Weekly");
                sendNotification(REQUEST_CODE_SPEND_WEEKLY, "spend_weekly",
                        header.toString(), p.toString(), summary.toString(), null);
            } else {
                bundle.putString("Spend Alert Type", "Daily");
                sendNotification(REQUEST_CODE_SPEND_DAILY, "spend_daily",
                        header.toString(), p.toString(), summary.toString(), null);
            }
        }
    }

    /**
     * Finds bills due soon or just overdue for active, manually paid billers, drops hidden or
     * empty ones, and posts one notification per qualifying bill with a due-today, tomorrow,
     * in-two-days or overdue heading.
     */
    private void sendBillAlert(ConnectionSource connectionSource) throws SQLException {
        UserBillDao dao = DaoFactory.getUserBillDao(connectionSource);

        UserBillerDao billerDao = DaoFactory.getUserBillerDao(connectionSource);
        // All billers are loaded once and matched in memory per bill, not queried per bill.
        List<UserBiller> billerList = billerDao.queryForAll();

        int billDueAlerts = 0;

        // now is the end of today, which is why every due date below is normalised with endOfDay
        // before equals comparisons.
        Date now = DateUtils.endOfDay(null);
        // Window from three days before today's start to two days after today's end, built from
        // the DEFAULT_MAX_DAYS constants.
        List<UserBill> list = dao.getBills(DateUtils.addDays(DateUtils.startOfDay(null), DEFAULT_MAX_DAYS_FOR_OVERDUE_BILLS),
                DateUtils.addDays(now, DEFAULT_MAX_DAYS_FOR_DUE_BILLS), -1);
        Iterator<UserBill> it = list.iterator();

        while (it.hasNext()) {
            UserBill bill = it.next();
            // Drops bills the user hid, bills with a total of 0 or less, and bills whose status is
            // 0, removing them through the iterator so the list can be edited during the loop.
            if (bill.isHideNotification() || bill.getTotalAmount() <= 0 || bill.getStatus() == 0) {
                it.remove();
            } else {
                boolean billerAvailable = false;
                UserBiller biller = null;
                for (UserBiller candidate : billerList) {
                    if (candidate.getId() == bill.getUserBillerId()) {
                        biller = candidate;
                        billerAvailable = true;
                        break;
                    }
                }
                // Drops bills with no matching biller, an inactive biller or an auto-paid biller.
                // Survivors get the biller attached, which the loop below and sendBillNotification
                // rely on through getUserBiller.
                if (billerAvailable == false || biller == null
                        || biller.isActive() == false || biller.isAutoPaid()) {
                    it.remove();
                } else {
                    bill.setUserBiller(biller);
                }
            }
        }

        if (list.size() > 0) {
            // Offsets from end-of-day now give end-of-day instants, matching the
            // endOfDay-normalised due dates. A bill due on the day after tomorrow equals
            // inTwoDays.
            Date tomorrow = DateUtils.addDays(now, 1);
            Date inTwoDays = DateUtils.addDays(now, 2);
            Date yesterday = DateUtils.addDays(now, -1);
            for (UserBill bill : list) {
                Date dueDate = DateUtils.endOfDay(bill.getDueDate());
                String billerName = bill.getUserBiller().getDisplayName();
                // Overdue path: only bills with status 1 or 5 that fell due exactly yesterday are
                // announced. Bills two or three days overdue in the window are skipped, so each
                // overdue bill is announced once.
                if (dueDate.before(now)) {
                    if (bill.getStatus() == 1 ||
                            5 == bill.getStatus()) {
                        if (yesterday.equals(dueDate)) {
                            StringBuilder header = new StringBuilder(billerName);
                            StringBuilder summary = new StringBuilder();
                            header.append(SPACE).append(getString(R.string.notification_msg_short_bills_overdue));
                            if (bill.getTotalAmount() > 0) {
                                summary.append(" Due amount is ");
                                summary.append(SPACE).append(Utils.getCurrencyFormat().format(bill.getTotalAmount()));
                            } else {
                                summary.append(SPACE).append(getString(R.string.notification_msg_payment));
                                summary.append(SPACE).append(getString(R.string.notification_msg_long_bills_overdue));
                            }
                            summary.append(" Pay Now.");
                            sendBillNotification(bill, header.toString(), summary.toString(), getSoundUri());
                            billDueAlerts++;
                        } else {
                            continue;
                        }
                    }
                } else if (bill.getStatus() == 1) {
                    // Upcoming path applies only to status 1. A status-5 bill that is not yet
                    // overdue posts nothing.
                    StringBuilder header = new StringBuilder(billerName);
                    StringBuilder summary = new StringBuilder();
                    if (bill.getTotalAmount() > 0) {
                        summary.append(" Due amount is ");
                        summary.append(SPACE).append(Utils.getCurrencyFormat().format(bill.getTotalAmount()));
                    } else {
                        summary.append(SPACE).append(getString(R.string.notification_msg_payment));
                        summary.append(" is due.");
                    }
                    // Heading depends on the exact due day: today, tomorrow or in two days. Any
                    // other due date falls to continue and posts nothing.
                    if (now.equals(dueDate)) {
                        header.append(SPACE).append(getString(R.string.notification_msg_bills_due_today));
                    } else if (tomorrow.equals(dueDate)) {
                        header.append(SPACE).append(getString(R.string.notification_msg_bills_due_tomorrow));
                    } else if (inTwoDays.equals(dueDate)) {
                        header.append(SPACE).append(getString(R.string.notification_msg_bills_due_in_2_days));
                    } else {
                        continue;
                    }
                    summary.append(" Pay Now.");
                    sendBillNotification(bill, header.toString(), summary.toString(), getSoundUri());
                    billDueAlerts++;
                }
            }
        }
        // Records how many bill notifications this call posted; the boolean key flags that at
        // least one went out.
        bundle.putInt("Bill Alerts", billDueAlerts);
        if (billDueAlerts>0) {
            bundle.putBoolean("Bill Alert Count", true);
        }
        return;
    }

    /**
     * Posts one bill reminder under tag "bills" with the bill id as notification id. The tap
     * target and icons depend on the payment route from isWhizPayAvailable, which also sets
     * billerIcon when it returns 1.
     */
    private void sendBillNotification(UserBill bill, String title, String header, Uri soundUri) {

        UserBiller biller = bill.getUserBiller();

        if (bill == null || biller == null) {
            return;
        }
        int billId = bill.getId();

        Log.i(TAG, "sendNotification(), userBillId : " + billId);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // Must run before the billerIcon check below, since this call is what fills billerIcon.
        int paymentPortalType = isWhizPayAvailable(bill);
        if (paymentPortalType == 1) {
            Intent intent = new Intent(this, NotificationService.class);
            intent.putExtra("BillId", billId);
            intent.putExtra("Tag", "bills");
            intent.putExtra("notification_type", "whiz_pay");
            intent.putExtra("BillerName", biller.getBillerName());
            // The bill id as request code gives each bill its own pending intent;
            // FLAG_CANCEL_CURRENT replaces an older one for the same bill.
            PendingIntent contentIntent = PendingIntent.getService(this, billId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        } else if (paymentPortalType == 2) {
            Intent intent = new Intent(this, NotificationService.class);
            boolean isPostPaid = false;
            // showBillerLabel is true when the account filter has any selected account or card.
            AccountFilter filter = AccountFilter.getInstance(this);
            if (filter != null) {
                if (filter.getSelectedAccounts().size() > 0 || filter.getSelectedCards().size() > 0) {
                    isPostPaid = true;
                }
            }
            intent.putExtra("user_biller_id", biller.getId());
            // Period type derived from the biller's bill cycle through
            // Utils.getPeriodTypeFromBillCycle.
            intent.putExtra("period_type", Utils.getPeriodTypeFromBillCycle(biller.getBillCycle()));
            intent.putExtra("showBillerLabel", isPostPaid);
            intent.putExtra("BillId", billId);
            intent.putExtra("Tag", "bills");
            intent.putExtra("biller_type_other", true);
            intent.putExtra("BillerName", biller.getBillerName());
            intent.putExtra("notification_type", "bill_pay");
            PendingIntent contentIntent = PendingIntent.getService(this, billId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        } else {
            // Default route: bill_pay without period or label extras, and FLAG_UPDATE_CURRENT
            // keeps an existing pending intent for this bill while refreshing its extras.
            Intent intent = new Intent(this, NotificationService.class);
            intent.putExtra("BillId", billId);
            intent.putExtra("Tag", "bills");
            intent.putExtra("notification_type", "bill_pay");
            intent.putExtra("user_biller_id", biller.getId());
            intent.putExtra("biller_type_other", true);
            intent.putExtra("BillerName", biller.getBillerName());
            PendingIntent contentIntent = PendingIntent.getService(this, billId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
        }

        if (soundUri != null) {
            mBuilder.setSound(soundUri);
        }
        int smallIcon = -1;
        int bigIconBg = -1;
        int bigIcon = -1;
        boolean bigPicture = false;
        // Icon resources are resolved by name from billerIcon. getIdentifier returns 0 for a
        // missing name, so a lookup that fails leaves the id at 0 and the checks treat it as
        // absent.
        if (StringUtils.isNotEmpty(billerIcon)) {
            bigIcon = getResources().getIdentifier(billerIcon+"_large_notification", "drawable", getPackageName());
            if (bigIcon > 0) {
                bigPicture = true;
            }
            // Below API 21 a "_light" variant is tried first; if it is absent, or on newer APIs,
            // the plain icon name is used.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                smallIcon = getResources().getIdentifier(billerIcon + "_light", "drawable", getPackageName());
            }
            if (smallIcon <= 0) {
                smallIcon = getResources().getIdentifier(billerIcon, "drawable", getPackageName());
            }
            bigIconBg = getResources().getIdentifier(billerIcon+"_large_notification_bg", "drawable", getPackageName());
            // Cleared so a later bill in the same run does not reuse this biller's icon when its
            // own lookup does not set one.
            billerIcon = null;
        } else {
            // Bills without a biller icon get a "Don't show" action, which starts
            // UpdateBillService with the bill id and the "bills" tag.
            Intent intent1 = new Intent(this, UpdateBillService.class);
            intent1.putExtra(KEY_BILL_ID, billId);
            intent1.putExtra(KEY_NOTIFICATION_TAG, "bills");
            PendingIntent contentIntent1 = PendingIntent.getService(this, Utils.randInt(1000, 9999), intent1, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Don't show", contentIntent1);
        }

        // smallIcon goes in as iconId and becomes the large icon. bigPicture true suppresses
        // BigTextStyle because a custom expanded view is attached below.
        mBuilder = buildNotification(mBuilder, title, header, header, smallIcon, bigPicture);

        Notification notification = mBuilder.build();
        // The custom expanded layout is set only on API 16+; on older versions a bigPicture
        // notification keeps just the collapsed content.
        if (bigPicture) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                RemoteViews remoteView = new RemoteViews(this.getPackageName(), R.layout.notification_picture_layout);
                remoteView.setImageViewResource(R.id.big_picture, bigIcon);
                remoteView.setImageViewResource(R.id.big_icon, smallIcon);
                if (bigIconBg > 0) {
                    remoteView.setInt(R.id.big_picture, "setBackgroundResource", bigIconBg);
                }
                remoteView.setTextViewText(R.id.title, title);
                remoteView.setTextViewText(R.id.summary_text, header);
                notification.bigContentView = remoteView;
            }
        }
        // Tag "bills" plus bill id gives one notification per bill, and a later reminder for the
        // same bill replaces it.
        mNotificationManager.notify("bills", billId, notification);
        alertCount++;
    }

    /**
     * Returns the default alarm ringtone only when pref_key_bill_reminders_alarm_due_today is on,
     * otherwise null, and callers then set no sound. Bill, budget and cash reminders all use it.
     */
    private Uri getSoundUri() {
        Uri sound = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(preferences.getBoolean("pref_key_bill_reminders_alarm_due_today", false)){
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        return sound;
    }

    /**
     * Nags about a newer version at most five times per version. The latest version number comes
     * from a stored int that defaults to the installed version, so nothing happens until a higher
     * one is stored.
     */
    private void sendUpdateAlert(ConnectionSource connectionSource) {
        int appVersion = Utils.getAppVersion(this);
        int latestVersion = Utils.getInt(this, "moneyview.version.latest", appVersion);
        if (latestVersion > appVersion) {
            //there is an update available
            boolean forceIgnore = Utils.getBoolean(this, "moneyview.ignore.update." + latestVersion, false);
            // Once the ignore flag for this version is set, no further reminders are sent for it,
            // even if a newer check runs again.
            if (forceIgnore == false) {
                //not ignored nor remindForUpdate later is chosen
                int remindCount = Utils.getInt(this, "moneyview.update.count" + latestVersion, 0);
                // Counts 0 to 4 each send and store the next count, giving five reminders. At
                // count 5 the sixth call sets the ignore flag without sending.
                int newRemindCount = remindCount + 1;
                if (remindCount < 5) {
                    Utils.putInt(this, "moneyview.update.count" + latestVersion, newRemindCount);
                    sendUpdateNotification();
                    bundle.putBoolean("Update Alert", true);
                } else {
                    Utils.putBoolean(this, "moneyview.ignore.update." + latestVersion, true);
                }

            }
        }
    }

    private void sendCashWdlAlert(ConnectionSource connectionSource) {
        PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns 1 when a payment template matches the biller's type (and stores its icon in
     * billerIcon), 2 when templates exist but the biller type is unknown or has id 12, and -1
     * otherwise, including on error or when the whiz_pay_enabled flag is off.
     */
    private int isWhizPayAvailable(UserBill bill) {
        if (bill == null) {
            return -1;
        }

        UserBiller biller = bill.getUserBiller();

        if (Utils.getBoolean(this, "whiz_pay_enabled", true) && biller != null) {
            // Takes its own connection from getConnection, not the one the caller was given.
            ConnectionSource connectionSource = getConnection();
            if (connectionSource != null) {
                int available = -1;
                try {
                    String networkId = biller.getBillerId();
                    // Templates are looked up by the biller's network id from getBillerId, not by
                    // its local row id.
                    List<PaymentTemplate> list = DaoFactory.getPaymentTemplateDao(connectionSource)
                            .getTemplateForBiller(this, networkId);
                    if (list != null && list.size() > 0) {
                        MasterDataCache cache = MasterDataCache.getInstance(this);
                        BillerType billerType = cache.getBillerType(String.valueOf(biller.getBillerTypeId()));
                        // unknown biller type or type 12
                        if (billerType == null || billerType.getId() == 12) {
                            return 2;
                        }

                        // Template payment type ids are strings and are compared
                        // case-insensitively with the biller type id. The first match wins and
                        // sets billerIcon.
                        for (PaymentTemplate template : list) {
                            if (template.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerType.getId()))) {
                                available = 1;
                                billerIcon = template.getBillerIcon();
                                return available;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while getting the payment template for bill in notification", e);
                    // available is still -1 here, because every path that changes it has already
                    // returned.
                    return available;
                }
            }
        }
        return -1;
    }

    /**
     * Sums the amounts of expense transactions labelled "personal" (any case) between start and
     * end. When both bounds are null, the current calendar month is used.
     */
    private double getSpendForBudget(ConnectionSource connectionSource, Date start, Date end) {

        double expenseSum = 0;
        try {
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connectionSource, true);
            List<UserTransaction> expenseTxnList = null;
            // Only the both-null case is replaced; a single null bound is passed to the DAO as
            // given.
            if (start == null && end == null) {
                start = DateUtils.startOfMonth(null);
                end = DateUtils.endOfMonth(null);
                expenseTxnList = dao.getExpenseTxnList(start, end);
            } else {
                expenseTxnList = dao.getExpenseTxnList(start, end);
            }

            // Any exception, including a null label, ends the loop in the catch, and the partial
            // sum collected so far is returned; a failed query returns 0.
            for(UserTransaction userTransaction : expenseTxnList) {
                if (userTransaction.getSystemLabel().equalsIgnoreCase("personal")) {
                    expenseSum += userTransaction.getAmount();
                }
            }
        } catch (Exception e) {

        }
        
        return expenseSum;
    }

    /**
     * Warns once per month when this month's personal spend reaches 80% of the budget but is still
     * below 100%.
     */
    private void sendBudgetAlert(ConnectionSource connectionSource) {
        int budget = getBudget();
        if (budget > 0) {
            long lastBudgetNotifSend = Utils.getLong(this, "last_budget_notification_send", 0);
            long today = DateUtils.startOfDay(null).getTime();
            // After sending, the stored time is the end of the month. Until the next month's first
            // day, today's start is earlier than that, so the alert is blocked; from the first day
            // onward it can fire again.
            if (lastBudgetNotifSend <= today) {
                double expenseSum = getSpendForBudget(connectionSource, null, null);
                if (expenseSum <= 0) {
                    return;
                }
                // For example, budget 10000 and spend 8500 give 85%, so the alert is sent. Spend
                // 10000 gives exactly 100% and is not.
                double expensePercentage = (expenseSum / budget) * 100;
                if (expensePercentage >= 80 && expensePercentage < 100) {
                    sendBudgetNotification(REQUEST_CODE_BUDGET_MONTHLY, "budget", "Monthly Budget Report",
                            "You\u2019re about to go over your " + Utils.getCurrencyFormatNoDecimals().format(budget)
                                    + " budget! See how close you are.", getSoundUri());
                    Utils.putLong(this, "last_budget_notification_send", DateUtils.endOfMonth(null).getTime());
                    bundle.putBoolean("Budget Alert", true);
                }
            }
        }
    }

    /**
     * Fires only when no budget is set, in the month DateUtils.getMonth reports as 3, and in its
     * first days. The day limit is 3 if the month of the month's start exceeds 3, else 2.
     */
    private void sendSetMonthlyBudgetAlert(ConnectionSource connectionSource) {
        int budget = getBudget();
        if (budget<=0) {
            Date now = new Date();
            int monthNow = DateUtils.getMonth(now);
            if (monthNow == 3) {
                int monthBeginning = DateUtils.getMonth(DateUtils.startOfMonth(now));
                int date = DateUtils.getDayOfMonth(now);
                if (monthBeginning > 3) {
                    if (date > 3) {
                        return;
                    }
                } else {
                    if (date > 2) {
                        return;
                    }
                }
                // Uses tag "set_budget", so it does not replace a "budget" notification that
                // shares the same request code.
                sendBudgetNotification(REQUEST_CODE_BUDGET_MONTHLY, "set_budget", "Set Monthly Budget",
                        "Looks like you haven\u2019t setup your monthly budget yet. Let\u2019s help you create it", getSoundUri());
                bundle.putBoolean("Set Budget Alert", true);
            }
        }
    }

    /**
     * Reports month-to-date personal spend as a share of the budget on a single day of the month,
     * the day 15 days after the month's start.
     */
    private void sendBiMonthlyBudgetAlert(ConnectionSource connectionSource) {
        int budget = getBudget();
        if (budget<=0) {
            return;
        }

        Date firstDayOfMonth = DateUtils.startOfMonth(null);
        // startOfDay of first day plus 15; the check below accepts any time from that instant to
        // the end of the same day.
        Date fifteenDayOfMonth = DateUtils.startOfDay(DateUtils.addDays(firstDayOfMonth, 15));

        Date now = new Date();
        if (now.getTime() < fifteenDayOfMonth.getTime()
                || now.getTime() > DateUtils.endOfDay(fifteenDayOfMonth).getTime()) {
            return;
        }

        double expenseSum = getSpendForBudget(connectionSource, null, null);
        if (expenseSum <= 0) {
            return;
        }
        double expensePercentage = (expenseSum / budget) * 100;
        // Spend above the budget posts nothing; only 0–100% is reported.
        if (expensePercentage < 0 || expensePercentage > 100) {
            return;
        }
        String summary = "";
        // Up to 50% praises the user; above 50% states the amount plainly. Budget 20000 and spend
        // 9000 give 45%, so the praising text is used.
        if (expensePercentage >= 0 && expensePercentage <= 50) {
            summary = "Awesome! You've spent only " + Utils.getCurrencyFormatNoDecimals().format(expenseSum)
                    + " of your monthly budget. Great going :) ";
        } else if (expensePercentage > 50 && expensePercentage <= 100) {
            summary = "You’ve spent " + Utils.getCurrencyFormatNoDecimals().format(expenseSum)
                    + " of your monthly budget.";
        }
        // Nothing records the send, so a second alarm on the same day posts again and replaces the
        // first under tag "budget".
        sendBudgetNotification(REQUEST_CODE_BUDGET_MONTHLY, "budget", "Monthly Budget Report",
                summary, getSoundUri());

        bundle.putBoolean("BiMonthly Budget Alert", true);
    }

    /**
     * Opens this package's store listing through a market: URI when tapped; the fixed request code
     * 5 and tag "update" with id 1 mean a newer reminder replaces the older one.
     */
    private void sendUpdateNotification() {
        NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));

        PendingIntent contentIntent = PendingIntent.getActivity(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        buildNotification(mBuilder, "Update Version!", "Update Coinlog", "A new version of Coinlog app " +
                "is available on play store - click to update!");

        mBuilder.setContentIntent(contentIntent);
        notificationmanager.notify("update", 1, mBuilder.build());
        alertCount++;
    }

    /**
     * After a cash withdrawal today, asks whether an earlier withdrawal in the last 30 days was
     * spent. If that does not apply, or on error, it falls back to a plain reminder, which is sent
     * only when the user has enabled it.
     */
    private void sendCashTxnAlert(ConnectionSource connectionSource) {
        try {
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connectionSource);

            Date now = DateUtils.startOfDay(null);
            List<UserTransaction> wdlList = dao.getCashTransactions(now, DateUtils.endOfDay(now));

            boolean found = false;
            double theAmount = 0;
            int txnId = 0;
            // Takes the first debit cash-withdrawal in the order the DAO returns today's cash
            // transactions; its id is kept so the 30-day scan can skip it.
            for (UserTransaction txn : wdlList) {
                if ("cash-withdrawal".equalsIgnoreCase(txn.getTxnType())) {
                    if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                        theAmount = txn.getAmount();
                        found = true;
                        txnId = txn.getId();
                        break;
                    }
                }
            }
            if (found) {
                // found a cash withdrawal today, look for an earlier one within the last 30 days
                List<UserTransaction> cswdList = dao.getCashTransactions(DateUtils.addDays(now, -30), DateUtils.endOfDay(now));

                // Scans the 30-day list in DAO order. A debit cash-spend met first ends the scan
                // with no prompt; otherwise the first other debit withdrawal becomes the one the
                // prompt asks about.
                boolean lastCsFound = false;
                Date lastCsTxnDate = null;
                double lastCsAmount = 0;
                for (UserTransaction txn : cswdList) {
                    if ("cash-spend".equalsIgnoreCase(txn.getTxnType())) {
                        if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                            break;
                        }
                    } else {
                        if (txnId != txn.getId()) {
                            if ("cash-withdrawal".equalsIgnoreCase(txn.getTxnType())) {
                                if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                                    lastCsAmount = txn.getAmount();
                                    lastCsTxnDate = txn.getTxnDate();
                                    lastCsFound = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // A new SimpleDateFormat per call formats the earlier withdrawal's date as "dd MMM
                // yy" for the message.
                if (lastCsFound) {
                     SimpleDateFormat format = new SimpleDateFormat("dd MMM yy");
                     String lastDate = format.format(lastCsTxnDate);
                    String summary = "You have withdrawn " + Utils
                            .getCurrencyFormatNoDecimals().format(theAmount) + " today, did you spend " +
                            Utils.getCurrencyFormatNoDecimals().format(lastCsAmount) + " withdrawn on " + lastDate +
                            ". Add spends to track all your money.";
                    sendCashTxnNotification(REQUEST_CODE_CASH_TXN, "cash_txn", "ATM Cash withdrawal",
                        summary, getSoundUri());
                    bundle.putBoolean("ATM Withdrawal Alert", true);
                    // Returning here skips the daily reminder, so at most one cash notification
                    // goes out per run.
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while notifying cash txn alert", e);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The reminder is off unless the user enabled pref_key_cash_txn_reminder. It shares the
        // request code and type with the withdrawal prompt, so either replaces the other.
        if(preferences.getBoolean("pref_key_cash_txn_reminder", false)) {
            String summary = "Hey, just take 30 sec to enter your today's cash spend";
            sendCashTxnNotification(REQUEST_CODE_CASH_TXN, "cash_txn", "Enter cash spend",
                    summary, getSoundUri());
            bundle.putBoolean("Cash Txn Alert", true);
        }
    }

    /**
     * Creates a bill for each active, auto-generating biller on the day that is its due-date
     * tolerance before the next due date, unless the latest bill already matches that due date.
     * Any exception stops the loop for the remaining billers and only logs a message.
     */
    private void generateBills(ConnectionSource connectionSource, User user) {
        try {
            UserBillerDao billerDao = DaoFactory.getUserBillerDao(connectionSource);
            UserBillDao billDao = DaoFactory.getUserBillDao(connectionSource);

            List<UserBiller> billerList = billerDao.queryForAll();
            Date now = DateUtils.startOfDay(null);
            for (UserBiller biller : billerList) {
                if (!biller.isActive() || !biller.isAutoGenerateBill()) {
                    //ignore billers for which auto generation is off
                    continue;
                }
                // Example: next due date the 10th with tolerance 3 means bills are generated only
                // when today is the 7th.
                Date nextDueDate = biller.getNextDueDate();
                int offsetInDays = biller.getDueDateTolerance();
                // isSameDate compares calendar days, so the time of day of nextDueDate does not
                // matter.
                if (DateUtils.isSameDate(now,DateUtils.addDays(nextDueDate,-offsetInDays))) {
                    //generate
                } else {
                    //do not generate
                    continue;
                }
                //now check if the generated bills match these dates
                UserBill latestBill = billDao.getLatestBill(biller.getId());
                // Skips when the latest bill's due date plus the tolerance falls on nextDueDate;
                // with tolerance 3 and nextDueDate the 10th, a latest bill due on the 7th blocks a
                // new one.
                if (latestBill != null) {
                    if (DateUtils.isSameDate(nextDueDate, DateUtils.addDays(latestBill.getDueDate(),offsetInDays))) {
                        //a bill for this due date already exists - dont generate a new bill now
                        continue;
                    }
                }
                //generate a UserBill from the UserBiller details
                UserBill userBill = UserBill.create(biller, nextDueDate, user);
                // The new bill is built from the biller, its next due date and the user, and
                // inserted through the bill DAO.
                billDao.create(userBill);
            }
        } catch(Exception e) {
            Log.e(TAG, "error generating bills");
        }
    }
}
