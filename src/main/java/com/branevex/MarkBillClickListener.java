/*
 * Handles the action button on a bill-payment notification card. It logs a Clicked analytics event
 * of type BILL_PAY and opens SelectBillActivity for the notification's linked transaction.
 */
package com.branevex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.branevex.activities.SelectBillActivity;
import com.branevex.db.model.UserNotification;

final class MarkBillClickListener implements View.OnClickListener {

    final NotificationAdapter adapter;

    final UserNotification notification;

	MarkBillClickListener(NotificationAdapter adapter, UserNotification notification) {
		this.adapter = adapter;
        this.notification = notification;
	}

	@Override
	public void onClick(View view) {

        Log.d("UserNotification", "Marking Bill_Pay notification.");

        Bundle params = new Bundle();
        params.putString("Type", "BILL_PAY");
        params.putString("Action", "Clicked");
        adapter.activity.logEvent("Smart Notification", params);

        Intent intent = new Intent(adapter.activity, SelectBillActivity.class);
        // The transaction id and notification id are passed as txnId and unId. Unlike a dismiss,
        // this leaves the card in the list and the stored notification unchanged.
        intent.putExtra("txnId", notification.getTxnId());
        intent.putExtra("unId", notification.getId());
        adapter.activity.startActivity(intent);
	}

}
