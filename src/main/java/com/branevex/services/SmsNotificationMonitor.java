/*
 * Listens for posted notifications and starts RefreshSmsService with notification_received set to
 * true. This happens only when the Utils device check passes and the posting package matches the
 * default SMS app; removed notifications are ignored.
 */
package com.branevex.services;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.branevex.Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SmsNotificationMonitor extends NotificationListenerService {

    private static final String TAG = SmsNotificationMonitor.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // getDefaultSmsPackage needs KitKat, hence the method-level target, and the package
        // comparison ignores case.
        if (Utils.isXiaomi() && sbn.getPackageName().equalsIgnoreCase(Telephony.Sms.getDefaultSmsPackage(this))) {
            Intent refreshSmsService = new Intent(this, RefreshSmsService.class);
            refreshSmsService.putExtra("notification_received", true);
            startService(refreshSmsService);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
