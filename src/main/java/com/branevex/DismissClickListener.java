/*
 * Handles a tap on a notification card's dismiss button. It logs an analytics event tagged with
 * the notification type, marks the notification dismissed in the database, and then removes its
 * card from the adapter's list. The adapter's DAO and connection source are created on the first
 * dismiss and kept on the adapter for later clicks. When the last card is removed, the host
 * activity finishes.
 */
package com.branevex;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.model.UserNotification;

import java.util.Date;

final class DismissClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;

    final UserNotification notification;
	
	DismissClickListener(NotificationAdapter adapter, UserNotification notification) {
		this.adapter = adapter;
        this.notification = notification;
	}
	
	@Override
	public void onClick(View view) {

        Bundle params = new Bundle();
        params.putString("Action", "Dismissed");
        // Types other than these three add no Type key, so the event carries only the Action.
        if(UserNotification.ACCOUNT_MISSING == notification.getType()){
            params.putString("Type", "ACCOUNT_MISSING");
            Log.d("UserNotification", "Dismissing Missing_Account notification.");
        } else if(UserNotification.BILL_PAY == notification.getType()){
            params.putString("Type", "BILL_PAY");
            Log.d("UserNotification", "Dismissing Bill_Pay notification");
        } else if(UserNotification.NEW_BILL == notification.getType()){
            params.putString("Type", "NEW_BILL");
            Log.d("UserNotification", "Dismissing New_Bill notification");
        }

        adapter.activity.logEvent("Smart Notification", params);

        try {
            // The DAO is built once and stored on the adapter; a connection source already held by
            // the adapter is reused.
            if(adapter.notificationDao == null) {
                if(adapter.connectionSource == null)
                    adapter.connectionSource = adapter.activity.getConnection();
                adapter.notificationDao = DaoFactory.getUserNotificationDao(adapter.connectionSource);
            }

            if(adapter.notificationDao != null) {
                // Acted is cleared and dismissed is set together, so the stored row records that
                // the user dismissed the card without acting on it.
                notification.setUserActed(false);
                notification.setUserDismissed(true);
                notification.setDateModified(new Date());
                adapter.notificationDao.update(notification);
            }
        } catch(Exception exception) {
            // A failed update is only logged; the card is still removed from the list below.
            Log.e("WhizLib", "Failed to update UserNotification dismiss.", exception);
        }

        // The item is found again by lookup because earlier removals may have shifted positions;
        // -1 means it is already gone, so nothing is removed or notified.
        int position = adapter.notifications.indexOf(notification);
        if(position >= 0) {
            adapter.notifications.remove(position);
            adapter.notifyItemRemoved(position);
        }

        // An empty list leaves nothing to show, so the activity closes.
        if(adapter.notifications.size() == 0)
            adapter.activity.finish();
	}

}
