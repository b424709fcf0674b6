/*
 * Holds the views of one notification card, looked up once when the holder is created so that each
 * bind can set them without searching the layout again. NotificationAdapter's onBindViewHolder
 * writes text, images, colours and click listeners into these fields.
 */
package com.branevex;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

public final class NotificationViewHolder extends RecyclerView.ViewHolder {
	
	final NotificationAdapter adapter;

    protected CardView cardView;
    protected TextView notificationType;

	protected ImageView categoryIcon;
	
	protected TextView merchantText;
	protected TextView txnType;
	protected TextView txnAmount;
	
	protected TextView txnDate;
	protected TextView accountText;
	protected ImageView bankIcon;
	protected TextView txnSms;
	
	protected Button dismissButton;
	protected Button actionButton;
	
	public NotificationViewHolder(NotificationAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		
        // Each cast assumes notification_item has a view of that type under the id. A type
        // mismatch throws ClassCastException, and a missing id leaves the field null.
        cardView = (CardView) view.findViewById(R.id.card_view);
        notificationType = (TextView) view.findViewById(R.id.notification_type);
		categoryIcon = (ImageView) view.findViewById(R.id.icon_category);
		merchantText = (TextView) view.findViewById(R.id.merchant_text);
		txnType = (TextView) view.findViewById(R.id.txn_type);
		txnAmount = (TextView) view.findViewById(R.id.txn_amount);
		txnDate = (TextView)	view.findViewById(R.id.txn_date);
		accountText = (TextView) view.findViewById(R.id.account_text);
		bankIcon = (ImageView) view.findViewById(R.id.icon_bank);
		txnSms = (TextView)		view.findViewById(R.id.txn_sms);
		dismissButton = (Button)	view.findViewById(R.id.btn_dismiss);
		actionButton = (Button)	view.findViewById(R.id.btn_action);
	}
}
