/*
 * Binds a list of user notifications to RecyclerView cards, one card per notification, filled from
 * each notification's linked transaction and bank. onCreateViewHolder inflates the card layout
 * into a NotificationViewHolder, and onBindViewHolder fills it and attaches a listener to each of
 * its two buttons. The listeners use this adapter's package-private fields directly: they share
 * the notifications list, which the dismiss listener shrinks, along with the DAO and connection
 * source it creates on first use. setNotifications swaps in a whole new list and redraws every
 * card.
 */
package com.branevex;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
	
	final BaseActivity activity;
	
	/**
	 * The adapter holds the caller's list itself, and the click listeners remove dismissed items
	 * from it directly.
	 */
	List<UserNotification> notifications;
			
	/**
	 * These are null until the first dismiss creates them in DismissClickListener, and they are
	 * reused after that.
	 */
	UserNotificationDao notificationDao;
	
	ConnectionSource connectionSource;
	
	public NotificationAdapter(BaseActivity activity, List<UserNotification> notifications) {
		this.activity = activity;
		this.notifications = notifications;
	}
	
	public void setNotifications(List<UserNotification> notifications) {
		this.notifications = notifications;
        this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list would throw here, so the constructor and setNotifications need a non-null
		// list.
		return notifications.size();
	}

	@Override
	public void onBindViewHolder(final NotificationViewHolder holder, int position) {
	
		final UserNotification uNote = notifications.get(position);
        final UserTransaction trans = uNote.getLinkedTxn();
        final Bank bank = uNote.getLinkedBank();

        // The colour and heading follow the type; any other type keeps whatever the recycled view
        // showed before.
        if(UserNotification.ACCOUNT_MISSING == uNote.getType()) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.screen1_bg));
            holder.notificationType.setText("Missing Bank Account Number");
        } else if(UserNotification.BILL_PAY == uNote.getType()) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.screen2_bg));
            holder.notificationType.setText("Is this a Bill Payment?");
        } else if(UserNotification.NEW_BILL == uNote.getType()) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.screen3_bg));
            holder.notificationType.setText("Is this a new Bill?");
        }

        // The description falls back from merchant to receiver to payment type, skipping null,
        // empty or "unknown" values. For example, merchant "Unknown" with no receiver gives
        // Utils.getDisplayStr of the payment type, with "Unknown" as its fallback, followed by "
        // Payment".
        String description = trans.getMerchantName();
        if(description == null || description.length() == 0 || description.equalsIgnoreCase("unknown"))
            description = trans.getReceiverName();
        if(description == null || description.length() == 0 || description.equalsIgnoreCase("unknown"))
            description = Utils.getDisplayStr(trans.getPaymentType(), "Unknown") + " Payment";
        holder.merchantText.setText(description);

        Category cat = MasterDataCache.getInstance(activity).getCategoryMap().get(trans.getCategoryId());
        Drawable transDrawable = null;

        // Customised categories load their icon from a file through IconFileManager; other
        // categories look up a bundled drawable by name.
        if(cat != null && cat.isCustomized()) {
            IconFileManager fileManager = new IconFileManager(activity);
            transDrawable = Drawable.createFromPath(fileManager.getIconFile("icon_cat_" + cat.getIconFileName(), false).getPath());
        } else {
            String iconName = "unknown";
            if(cat != null)
                iconName = cat.getIconFileName();
            // Every run of characters other than lower-case letters and digits is dropped, so
            // "bills & utilities" becomes icon_cat_billsutilities. getIdentifier returns 0 when no
            // drawable matches, which leaves the icon empty.
            iconName = "icon_cat_" + iconName.replaceAll("[^a-z0-9]+", "");

            int drawableId = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
            if(drawableId != 0) {
                // A new-bill card whose category resolves to the unknown icon shows the bills icon
                // instead.
                if (drawableId == R.drawable.icon_cat_unknown && uNote.getType() == UserNotification.NEW_BILL)
                    transDrawable = activity.getResources().getDrawable(R.drawable.icon_cat_billsutilities);
                else
                    transDrawable = activity.getResources().getDrawable(drawableId);
            }
        }

        holder.categoryIcon.setImageDrawable(transDrawable);

        if(cat != null) {
            // This tints the circle layer behind the icon with the category colour; the icon's
            // background must be a LayerDrawable or the cast throws.
            LayerDrawable layerDrawable = (LayerDrawable) holder.categoryIcon.getBackground();
            Utils.prepareIconBackground(layerDrawable, R.drawable.circle_dynamic_color, cat.getColorCode());
        }

        if(bank != null) {
            String bankName = bank.getName();
            // The name is lower-cased and each run of other characters becomes one underscore, so
            // "State Bank" gives bank_state_bank. A null name gives an empty string that matches
            // no drawable, which falls through to bank_unknown.
            String imageName = bankName != null ? "bank_" + bankName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_") : "";
            int drawableId = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
            if(drawableId > 0)
                holder.bankIcon.setImageResource(drawableId);
            else
                holder.bankIcon.setImageResource(R.drawable.bank_unknown);

            holder.accountText.setText(bank.getName() + " Bank");
        } else {
            holder.bankIcon.setImageResource(R.drawable.bank_unknown);

            // Without a bank, the account line shows the transaction address.
            holder.accountText.setText(trans.getAddress());
        }

        double amount = Utils.getAmount(activity, trans);
        // New bills show the total amount due instead of the transaction amount.
        if(uNote.getType() == UserNotification.NEW_BILL)
            amount = trans.getTotAmountDue();
        boolean debit = "debit-transaction".equalsIgnoreCase(trans.getMsgType());
        boolean cashForward = "debit-transaction".equalsIgnoreCase(trans.getMsgType()) && "cash-forward".equalsIgnoreCase(trans.getTxnType());

        // Cash-forward debits get their sign flipped and the credit colour
        if(amount < 0) {
            // Negative amounts are shown as positive. A debit gets the debit colour, or the title
            // colour when AppConfig.useDebitColor is off, and anything else gets the credit
            // colour; for example, -250 on a debit shows as 250.
            amount = amount * -1;
            holder.txnAmount.setTextColor(activity.getResources().getColor(debit ? (AppConfig.useDebitColor ? R.color.debit_color : R.color.card_title_text) : R.color.credit_color));
        } else {
            // Non-negative amounts are negated only for cash-forward debits, so 250 shows as -250.
            // Any debit gets the credit colour here, and other messages get the debit or title
            // colour.
            amount = amount * (cashForward ? -1 : 1);
            holder.txnAmount.setTextColor(activity.getResources().getColor((debit || cashForward) ? R.color.credit_color : AppConfig.useDebitColor ? R.color.debit_color : R.color.card_title_text));
        }
        holder.txnAmount.setText(Utils.getCurrencyFormat().format(amount));

        holder.txnType.setText(MasterDataCache.getInstance(activity).getCategoryName(trans.getCategoryId()));

        // New bills with a due date show that date; otherwise the transaction date is used,
        // falling back to the record date when it is null.
        if(uNote.getType() == UserNotification.NEW_BILL && trans.getDueDate() != null) {
            holder.txnDate.setText("Due on: " + DateUtils.dueDateFormat.format(trans.getDueDate()));
        } else {
            Date txnDate = trans.getTxnDate() != null ? trans.getTxnDate() : trans.getDate();
            holder.txnDate.setText(DateUtils.txnDateFormat.format(txnDate));
        }

        holder.txnSms.setText(trans.getMsg());

        // Listeners are rebuilt on every bind so that they hold the notification now at this
        // position, not one left over from an earlier use of the recycled view.
        holder.dismissButton.setOnClickListener(new DismissClickListener(this, uNote));

        if(UserNotification.ACCOUNT_MISSING == uNote.getType()) {
            holder.actionButton.setText("Link Account");
            holder.actionButton.setOnClickListener(new LinkAccountClickListener(this, uNote));
        } else if(UserNotification.BILL_PAY == uNote.getType()) {
            holder.actionButton.setText("Yes, Mark Biller");
            holder.actionButton.setOnClickListener(new MarkBillClickListener(this, uNote));
        } else if(UserNotification.NEW_BILL == uNote.getType()) {
            holder.actionButton.setText("Yes, Link Biller");
            holder.actionButton.setOnClickListener(new LinkBillClickListener(this, uNote));
        }
	}

	@Override
	public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.notification_item, viewGroup, false);
		
		return new NotificationViewHolder(this, view);
	}
}
