/*
 * Runs a backup through BackupTransfer while a notification shows a custom progress bar, then
 * replaces it with a result notification. onCreate calls showNotification, which creates the
 * manager, builder and notification that the other notification methods reuse, so it must run
 * first. During the transfer, both progress listeners raise the shared incr counter and redraw the
 * bar. The returned result string picks the final title and subtitle, and the finally block shows
 * them and releases the wake lock. Each notification method returns at once when
 * AppConfig.NOTIFICATIONS_ENABLED is false, so those fields then stay null and are never touched.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.model.AppDataV2;
import com.branevex.listeners.UploadProgressListener;
import com.branevex.utils.BackupTransfer;
import com.branevex.whizlib.R;

public class BackupRestoreService extends BaseIntentService {

    private static final String TAG = BackupRestoreService.class.getSimpleName();
    /**
     * Every notify call uses the same tag and id, so each call replaces the one notification. The
     * id also serves as the request code of the content PendingIntent.
     */
    private final int notificationId = -100;
    private final String notificationTag = "backup_restore_service";
    /**
     * Progress bar maximum. incr starts at 1 and gains 20 per update, so after 10 updates the bar
     * stands at 201 of 7000.
     */
    private static final int max = 7000;
    private Notification notification;
    private NotificationManager notificationManager;
    int incr = 1;
    private NotificationCompat.Builder mBuilder;
    /**
     * Stays empty until BackupTransfer returns; onTaskRemoved treats anything but "0" as
     * unfinished.
     */
    private String result = "";
    private String title;
    private String subtitle;

    /**
     * Switches the existing bar to indeterminate mode, which is used once the transfer reports
     * that count has reached total.
     */
    final void makeNotificationIndeterminate() {
        if (!AppConfig.NOTIFICATIONS_ENABLED) {
            return;
        }

        notification.contentView.setProgressBar(R.id.notification_progress, max, 0, true);
        notificationManager.notify(notificationTag, notificationId, notification);
    }

    private void removeProgressBarFromNotification() {
        if (!AppConfig.NOTIFICATIONS_ENABLED) {
            return;
        }

        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(subtitle);

        // A new layout is built with the progress bar hidden, so the final notification shows only
        // the result text.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, subtitle);
        contentView.setViewVisibility(R.id.notification_progress, View.GONE);

        Intent backupSettingsIntent = new Intent(this, NotificationService.class);
        backupSettingsIntent.putExtra("notification_type", "settings");
        // Tapping the result opens NotificationService with the settings type. FLAG_CANCEL_CURRENT
        // drops any earlier PendingIntent with this request code before a new one is made.
        PendingIntent contentIntent = PendingIntent.getService(this, notificationId, backupSettingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        notification = mBuilder.build();
        notification.contentView = contentView;
        notificationManager.notify(notificationTag, notificationId, notification);
    }

    private void showNotification() {
        if (!AppConfig.NOTIFICATIONS_ENABLED) {
            return;
        }

        String notificationTitle = getString(R.string.backup_saving);
        String notificationContent = getString(R.string.backup_wait_message);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);


        mBuilder.setContentTitle(notificationTitle).setContentText(notificationContent).setSmallIcon(R.drawable.ic_launcher_bw);
        // The notification stays ongoing and is not auto-cancelled while the backup runs;
        // removeProgressBarFromNotification reverses both settings.
        mBuilder.setOngoing(true).setAutoCancel(false);

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.title, notificationTitle);
        contentView.setTextViewText(R.id.content, notificationContent);
        contentView.setProgressBar(R.id.notification_progress, max, incr, false);

        notification = mBuilder.build();
        notification.contentView = contentView;
        notificationManager.notify(notificationTag, notificationId, notification);
    }

    /**
     * id is the progress value, not a notification id; the call redraws the existing notification.
     */
    final void updateNotification(int id) {
        if (!AppConfig.NOTIFICATIONS_ENABLED) {
            return;
        }

        notification.contentView.setProgressBar(R.id.notification_progress, max, id, false);
        notificationManager.notify(notificationTag, notificationId, notification);
    }

    public BackupRestoreService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            result = BackupTransfer.run(this, getConnection(), getCurrentUser(), new AppDataV2.OnProgressUpdateListener() {
                @Override
                public void onProgressUpdate(int count, int total) {
                    // advance the progress bar on every update
                    if (count >= total) {
                        // Once count reaches total, for example 5 of 5, the bar becomes
                        // indeterminate and incr is left unchanged.
                        makeNotificationIndeterminate();
                    } else {
                        incr += 20;
                        updateNotification(incr);
                    }
                }
            }, new UploadProgressListener() {
                @Override
                public void onUpload(long count, long total) {
                    // advance the progress bar on every upload update
                    incr += 20;
                    updateNotification(incr);
                }
            });
            // A null result would throw here and be reported by the catch block as a network
            // failure, the same as any result other than "0" or "-3".
            if (result.equalsIgnoreCase("0")) {
                title = getString(R.string.backup_finished);
                subtitle = getString(R.string.backup_created_message);
            } else if (result.equalsIgnoreCase("-3")) {
                title = getString(R.string.backup_failed);
                subtitle = getString(R.string.backup_no_data);
            } else {
                title = getString(R.string.backup_failed);
                subtitle = getString(R.string.backup_failed_network);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception on BackupRestoreService", ex);
            title = getString(R.string.backup_failed);
            subtitle = getString(R.string.backup_failed_network);
        } finally {
            try {
                // Guarded so that a notification failure cannot skip onHandledIntent and leave the
                // wake lock held.
                removeProgressBarFromNotification();
            } catch (Exception ignored) {
            }
            // Release the wake lock provided by the BroadcastReceiver.
            onHandledIntent(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks the system to restart the service and redeliver the intent if the process is killed
        // before onHandleIntent finishes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Shows the interrupted message whenever the last result is not "0", including when no
        // result has been set yet.
        if (!"0".equalsIgnoreCase(result)) {
            Utils.showErrorToast(this, getString(R.string.backup_interrupted), Toast.LENGTH_LONG);
        }
        if (mBuilder != null) {
            mBuilder.setAutoCancel(true);
        }
        super.onTaskRemoved(rootIntent);
    }
}
