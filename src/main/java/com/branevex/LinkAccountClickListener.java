/*
 * Handles the action button on a missing-account notification card. It logs a Clicked analytics
 * event of type ACCOUNT_MISSING and opens LinkAccountActivity for the notification's linked
 * transaction.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.branevex.activities.LinkAccountActivity;
import com.branevex.db.model.UserNotification;

final class LinkAccountClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;

    final UserNotification notification;

	LinkAccountClickListener(NotificationAdapter adapter, UserNotification notification) {
		this.adapter = adapter;
        this.notification = notification;
	}

	@Override
	public void onClick(View view) {

		Log.d("UserNotification", "Clicked Link Missing_Account");

        Bundle params = new Bundle();
        params.putString("Type", "ACCOUNT_MISSING");
        params.putString("Action", "Clicked");
        adapter.activity.logEvent("Smart Notification", params);

        Intent intent = new Intent(adapter.activity, LinkAccountActivity.class);
        // The transaction id and notification id are passed as txnId and unId, so the opened
        // screen receives both the transaction and the notification it came from. The card and its
        // stored row are left unchanged here.
        intent.putExtra("txnId", notification.getTxnId());
        intent.putExtra("unId", notification.getId());
        adapter.activity.startActivity(intent);
	}

}
