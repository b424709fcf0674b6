/*
 * Pulls SMS messages received since a start date, parses each into a transaction and stores the
 * new ones, then re-parses the transactions returned by getUnprocessedTransactions. onHandleIntent
 * chooses the start date from the intent extras and opens a connection. It then walks both lists
 * with one shared parser, advancing a counter that drives a progress notification.
 * showNotification creates mBuilder and notification, and updateNotification and
 * removeProgressBarFromNotification do nothing until it has run. refreshComplete is shared with
 * onTaskRemoved so that removing the task mid-run shows a warning.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.config.AppConfig;
import com.branevex.utils.AppInstallHelper;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * RefreshSmsService reads the sms from the user's phone and parses them to create an {@link com.branevex.db.model.UserTransaction}
 */
public class RefreshSmsService extends BaseIntentService {

  private static final String TAG = RefreshSmsService.class.getSimpleName();

  /**
   * The fixed id and tag together name one notification, so every notify call replaces it; the id
   * is also the PendingIntent request code.
   */
  private final int notificationId = -200;
  private final String notificationTag = "refresh_sms_service";
  private NotificationManager notificationManager;
  private NotificationCompat.Builder mBuilder;
  private Notification notification;
  /**
   * Progress value: starts at 1 and rises once per transaction handled, whether parsing succeeded
   * or threw; txnCount is the bar's maximum.
   */
  private int incr = 1;
  private int txnCount = 0;
  private boolean refreshComplete;

  public RefreshSmsService() {
    super(RefreshSmsService.TAG);
  }

  // called when after sucessful completion or after error
  private void removeProgressBarFromNotification(boolean error) {
    // Set before the notifications check so that a run counts as finished for onTaskRemoved even
    // when no notification exists.
    refreshComplete = true;
    if (!AppConfig.notificationsEnabled) {
      return;
    }
    if (mBuilder != null) {
      mBuilder.setAutoCancel(true);
      mBuilder.setOngoing(false);
      // Builds a fresh view with the progress bar hidden rather than editing the ongoing
      // notification's view.
      RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_layout);
      expandedView.setTextViewText(R.id.title, getString(R.string.notification_refresh_sms));
      expandedView.setViewVisibility(R.id.notification_progress, View.GONE);
      if (error) {
        mBuilder.setContentText(getString(R.string.refresh_failed));
        expandedView.setTextViewText(R.id.content, getString(R.string.refresh_failed));
      }
      else {
        mBuilder.setContentText(getString(R.string.refresh_complete));
        expandedView.setTextViewText(R.id.content, getString(R.string.refresh_complete));
      }
      Intent intent = new Intent(this, NotificationService.class);
      intent.putExtra("notification_type", "notification_default_activity");
      // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so a
      // tap delivers these extras.
      PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

      mBuilder.setContentIntent(pendingIntent);
      notification = mBuilder.build();
      notification.contentView = expandedView;
      notificationManager.notify(notificationTag, notificationId, notification);
    }
  }

  private void showNotification(String title, String text) {
    // Returns before creating mBuilder when both strings are empty, so later update and finish
    // calls in this run skip their work.
    if (!AppConfig.notificationsEnabled || (StringUtils.isEmpty(title) && StringUtils.isEmpty(text))) {
      return;
    }
    mBuilder = new NotificationCompat.Builder(this);
    mBuilder.setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_launcher_bw);
    mBuilder.setOngoing(true).setAutoCancel(false);
    RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_layout);
    expandedView.setTextViewText(R.id.title, title);
    expandedView.setTextViewText(R.id.content, text);
    // The initial maximum is 100; updateNotification switches it to txnCount once the lists are
    // loaded.
    expandedView.setProgressBar(R.id.notification_progress, 100, incr, false);
    notification = mBuilder.build();
    notification.contentView = expandedView;
    notificationManager.notify(notificationTag, notificationId, notification);
  }

  private void updateNotification() {
    // no progress notification is shown for a refresh triggered by a received sms
    if (!AppConfig.notificationsEnabled || notification == null) {
      return;
    }
    // For example, with txnCount 40 in a first run, after ten transactions incr is 11 and the bar
    // shows 11 of 40.
    notification.contentView.setProgressBar(R.id.notification_progress, txnCount, incr, false);
    notificationManager.notify(notificationTag, notificationId, notification);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // notificationManager is fetched only here; every method that uses it first checks the same
    // flag.
    if (AppConfig.notificationsEnabled) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      Date startDate = null;
      int option = intent.getIntExtra("option", 0);
      boolean smsNotification = intent.getBooleanExtra("notification_received", false);
      // A refresh triggered by a received SMS looks back one day and posts no notification in this
      // run.
      if (smsNotification) {
        startDate = DateUtils.addDays(new Date(), -1);
      } else {
        // Option values other than 0 and 1 leave startDate null and show no notification.
        if (option == 0) {
          startDate = DateUtils.addMonths(DateUtils.startOfDay(null), -1);
          showNotification(getString(R.string.notification_refresh_sms), getString(R.string.notification_text_last_month_sms));
        } else if (option == 1) {
          startDate = DateUtils.startOfDay(DateUtils.makeDate(1, 3, 2014));
          showNotification(getString(R.string.notification_refresh_sms), getString(R.string.notification_text_entire_sms));
        }
      }
      // On a null connection the outer finally still calls onHandledIntent, but refreshComplete
      // stays unset and no notification is finished.
      ConnectionSource conn = getConnection();
      if (conn == null) {
        return;
      }
      boolean failed = false;
      try {
        User user = getCurrentUser();
        SmsTransactionParser smsParser = new SmsTransactionParser(this, user);
        smsParser.initWithConnectionSource(conn);

        UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(conn);
        UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(userTransactionDao.getConnectionSource());

        ArrayList<UserTransaction> list = AppInstallHelper.loadSmsTransactions(this, user, startDate);
        List<UserTransaction> processed = userTransactionDao.getUnprocessedTransactions();

        // The progress maximum covers both loops below, since each handled transaction adds one to
        // incr.
        txnCount = list.size() + processed.size();
        for (Iterator<UserTransaction> iterator = list.iterator(); iterator.hasNext(); ) {
          UserTransaction txn = iterator.next();
          try {
            // Exceptions for one transaction are swallowed so the rest still run; the finally
            // block still advances the progress.
            smsParser.parseTransaction(txn);
            if (txn.isIgnoreMsg()) {
              // Ignored messages and duplicates are removed from the list and never stored.
              iterator.remove();
              continue;
            }
            if (userTransactionDao.isDuplicate(txn)) {
              iterator.remove();
              continue;
            }
            userTransactionDao.create(txn);
          }catch(Exception e){
            //continue
          }finally {
            incr++;
            updateNotification();
          }
        }
        for (Iterator<UserTransaction> iterator = processed.iterator(); iterator.hasNext(); ) {
          UserTransaction txn = iterator.next();
          try {
            // When more than one matching record exists, this one is deleted rather than
            // re-parsed.
            int userTransactionDoc = userTransactionDao.getDuplicateCount(txn);
            if (userTransactionDoc > 1) {
              iterator.remove();
              userTransactionDao.delete(txn);
            } else {
              // A false parse result or the ignore flag drops the transaction from the list
              // without saving; only parsed, non-ignored ones are updated.
              boolean processedTxn = smsParser.parseTransaction(txn);
              if (processedTxn) {
                if (txn.isIgnoreMsg()) {
                  iterator.remove();
                } else {
                  userTransactionDao.update(txn);
                }
              } else {
                iterator.remove();
              }
            }
          }catch(Exception e){
            // continue
          }finally{
            incr++;
            updateNotification();
          }
        }

        // Runs after both loops, so template counts and changed accounts cover every transaction
        // the shared parser saw.
        Utils.updateMsgTemplateCount(TAG, conn, smsParser.getUsedTemplatesByAddress());

        for (UserAccount changedAccount : smsParser.getChangedAccounts()) {
          userAccountDao.createOrUpdate(changedAccount);
        }

      } catch (Exception e) {
        // Failures outside the per-transaction handlers (parser setup, loading, template counts,
        // account saves) end the run and show the failed text; the flag stops the finally block
        // from replacing it with the complete text.
        failed = true;
        Log.e(TAG, "error processing transactions");
        if (mBuilder != null) {
          removeProgressBarFromNotification(true);
        }
      }finally{
        refreshComplete = true;
        if (mBuilder != null && !failed) {
          removeProgressBarFromNotification(false);
        }
      }
    } finally {
      // Always runs last, even after the early return or an exception.
      onHandledIntent(intent);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_REDELIVER_INTENT asks the system to redeliver the intent if the process is killed
    // before handling finishes.
    return Service.START_REDELIVER_INTENT;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // refreshComplete is set once transaction processing ends, whether or not a progress
    // notification was shown.
    if (!refreshComplete) {
      // Warns only when the task is removed before transaction processing has ended.
      Utils.showErrorToast(this, getString(R.string.refresh_sms_interrupted), Toast.LENGTH_LONG);
    }
    if (mBuilder != null) {
      mBuilder.setAutoCancel(true);
    }
    super.onTaskRemoved(rootIntent);
  }
}
