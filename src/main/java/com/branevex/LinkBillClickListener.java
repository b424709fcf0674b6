/*
 * Handles the action button on a new-bill notification card. It logs a Clicked analytics event of
 * type NEW_BILL and opens CreateBillerActivity for the notification's linked transaction.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.branevex.activities.CreateBillerActivity;
import com.branevex.db.model.UserNotification;

final class LinkBillClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;

    final UserNotification notification;

	LinkBillClickListener(NotificationAdapter adapter, UserNotification notification) {
		this.adapter = adapter;
        this.notification = notification;
	}

	@Override
	public void onClick(View view) {

        Log.d("UserNotification", "Linking New_Bill notification.");

        Bundle params = new Bundle();
        params.putString("Type", "NEW_BILL");
        params.putString("Action", "Clicked");
        adapter.activity.logEvent("Smart Notification", params);

        Intent intent = new Intent(adapter.activity, CreateBillerActivity.class);
        // The transaction id and notification id are passed as txnId and unId. Unlike a dismiss,
        // this leaves the card in the list and the stored notification unchanged.
        intent.putExtra("txnId", notification.getTxnId());
        intent.putExtra("unId", notification.getId());
        adapter.activity.startActivity(intent);
	}

}
