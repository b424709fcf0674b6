/*
 * Handles a tap on a notification by choosing an activity from the "notification_type" extra and
 * starting it. The choice also logs analytics events, cancels the matching notification and may
 * write a preference. When the app is not in the foreground, the launcher opens instead and the
 * type is never read. The chosen activity receives the notification's extras, followed by any
 * extras gathered in activityExtraIntent. A broadcast then closes system dialogs. Exceptions are
 * logged and swallowed, and onHandledIntent runs on every path through the finally block.
 */
package com.branevex.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.CashTransactionsActivity;
import com.branevex.activities.IncomeTransactionActivity;
import com.branevex.activities.LauncherActivity;
import com.branevex.activities.MoneyViewCreditsActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.activities.ReferralInfoActivity;
import com.branevex.activities.SettingsActivity;
import com.branevex.activities.SpendSummaryActivity;
import com.branevex.activities.SplitAccountTransactionsActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.activities.UserBillDetailsActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.utils.StringUtils;

public class NotificationService extends BaseIntentService {

	private static final String TAG = NotificationService.class.getSimpleName();

	public NotificationService() {
		super("NotificationService");
	}

	/**
	 * Nothing is cancelled when the tag is empty or the id is 0, so a branch whose
	 * "notification_id" extra is missing cancels nothing. The -1 and -2 ids are nonzero and are
	 * cancelled.
	 */
	private void cancelNotification(String tag, int id) {
		if (StringUtils.isNotEmpty(tag) && id != 0) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancel(tag, id);
		}
	}

	/**
	 * A null active network, such as one with no connectivity, counts as offline; otherwise the
	 * network must be both available and connected.
	 */
	private boolean isOnline() {
		NetworkInfo networkInfo = ((ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * A null bundle becomes an empty one, so Utils.logEvent always receives parameters.
	 */
	private void logEvent(String eventName, Bundle params) {
		if (params == null) {
			params = new Bundle();
		}
		Utils.logEvent(this, eventName, params);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			// activityClass stays null when no branch picks an activity, and then only the
			// dialog-closing broadcast runs.
			Class<?> activityClass = null;
			// This intent only carries extras. They are added after the notification's own extras,
			// so on a shared key, such as "aId", its value wins.
			Intent activityExtraIntent = null;
			try {
				if (!Utils.isAppInForeground()) {
					// App not in foreground: open it through the launcher
					activityClass = LauncherActivity.class;
				} else {
					// A missing type is null, and equalsIgnoreCase(null) is false, so no branch
					// matches; the touch event is still logged with a null source.
					String type = intent.getStringExtra("notification_type");
					{
						Bundle params = new Bundle();
						params.putString("source", type);
						logEvent("Touch Notifications", params);
					}
					Context context = this.getApplicationContext();

					if ("bills".equalsIgnoreCase(type)) {
						activityClass = UserBillDetailsActivity.class;
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							logEvent("Bills", params);
						}

					} else if ("spend_monthly".equalsIgnoreCase(type)) {
						// The monthly, weekly and daily branches store 2, 1 and 0 here, which
						// marks the last viewed summary period.
						Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY",
								2);
						activityClass = SpendSummaryActivity.class;
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							params.putString("Type", "Monthly");
							logEvent("Spend Summary", params);
						}

					} else if ("spend_weekly".equalsIgnoreCase(type)) {
						Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY",
								1);
						activityClass = SpendSummaryActivity.class;
						// The flag is written onto the incoming intent, so it reaches the activity
						// when those extras are copied below.
						intent.putExtra("HIDE_THIS_WEEK_SUMMARY",
								true);
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							params.putString("Type", "Weekly");
							logEvent("Spend Summary", params);
						}

					} else if ("spend_daily".equalsIgnoreCase(type)) {
						Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY",
								0);
						activityClass = SpendSummaryActivity.class;
						intent.putExtra("HIDE_TODAY_SUMMARY",
								true);
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							params.putString("Type", "Daily");
							logEvent("Spend Summary", params);
						}

					} else if ("income_realtime".equalsIgnoreCase(type)) {
						activityClass = IncomeTransactionActivity.class;
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							logEvent("Touch Income alert", params);
						}

					} else if ("cash-spend".equalsIgnoreCase(type)) {
						activityClass = CashTransactionsActivity.class;
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							logEvent("Cash", params);
						}

					} else if ("settings".equalsIgnoreCase(type)) {
						activityClass = SettingsActivity.class;
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							logEvent("Settings", params);
						}

						// The fixed id -2 is used with the notification's "Tag" extra, so this
						// cancels only when that tag is present.
						cancelNotification(
								intent.getStringExtra("Tag"),
								-2);
						// The passcode lock skips SettingsActivity, so this tap opens Settings
						// directly.
						PasscodeLockManager.getInstance().getAppLock()
								.skipLockFor(SettingsActivity.class.getName());
					} else if ("whiz_pay".equalsIgnoreCase(type)) {
						activityClass = PaymentActivity.class;
						// A missing "BillId" gives -1, which is forwarded as the string "-1" and
						// also used as the cancel id.
						int billId = intent.getIntExtra("BillId", -1);
						activityExtraIntent = new Intent();
						activityExtraIntent.putExtra("bill_id",
								String.valueOf(billId));
						activityExtraIntent.putExtra("no_retry", true);
						String billerName = intent
								.getStringExtra("BillerName");
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							params.putString("Mode", "WhizPay");
							if (StringUtils.isNotEmpty(billerName)) {
								params.putString("Biller", billerName);
							} else {
								// The literal text "null" stands in for a missing or empty biller
								// name, so the event always has a Biller value.
								params.putString("Biller", "null");
							}
							logEvent("Bill Pay", params);
						}
						cancelNotification(
								intent.getStringExtra("Tag"),
								billId);

					} else if ("bill_pay".equalsIgnoreCase(type)) {

						int billId = intent.getIntExtra("BillId", -1);
						String billerName = intent
								.getStringExtra("BillerName");
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							params.putString("Mode", "External-Web");
							if (StringUtils.isNotEmpty(billerName)) {
								params.putString("Biller", billerName);
							} else {
								params.putString("Biller", "null");
							}
							logEvent("Bill Pay", params);
						}

						cancelNotification(
								intent.getStringExtra("Tag"),
								billId);
						// Bills of the other biller type open their history screen, and the four
						// extras are copied under the same keys.
						if (intent.getBooleanExtra("biller_type_other", false)) {
							activityClass = UserBillsHistoryActivity.class;
							activityExtraIntent = new Intent();
							activityExtraIntent.putExtra("user_biller_id",
									intent.getIntExtra("user_biller_id", -1));
							activityExtraIntent.putExtra("period_type",
									intent.getStringExtra("period_type"));
							activityExtraIntent.putExtra("showBillerLabel",
									intent.getBooleanExtra("showBillerLabel",
											false));
							activityExtraIntent.putExtra("biller_type_other",
									intent.getBooleanExtra("biller_type_other",
											false));
						} else {
							String portal = intent.getStringExtra("payment_portal");
							// A non-empty portal opens outside the app. Without a portal,
							// activityClass stays null, so only the broadcast runs.
							if (StringUtils.isNotEmpty(portal)) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(portal));
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								// The broadcast is sent here because the return below skips the
								// shared start-and-broadcast code; the finally block still runs.
								sendBroadcast(new Intent(
										Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
								return;
							}
						}

					} else if ("add-cash-spend".equalsIgnoreCase(type)) {
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							logEvent("Cash Add", params);
						}
						activityClass = AddNeoTransactionActivity.class;
						activityExtraIntent = new Intent();
						activityExtraIntent.putExtra("aId", "cash");

					} else if ("budget".equalsIgnoreCase(type)) {
						// The "budget", "mv_ready", "cash_txn" and "set_budget" branches cancel
						// using their own fixed tag and the "notification_id" extra, defaulting to
						// 0, which cancels nothing.
						cancelNotification("budget",
								intent.getIntExtra("notification_id", 0));
						activityClass = SummaryActivity.class;
					} else if ("mv_ready".equalsIgnoreCase(type)) {
						cancelNotification("mv_ready",
								intent.getIntExtra("notification_id", 0));
						activityClass = SummaryActivity.class;

					} else if ("split_txn".equalsIgnoreCase(type)
							|| "user_account_user_type".equalsIgnoreCase(type)) {
						activityClass = SplitAccountTransactionsActivity.class;

					} else if ("referral_voucher_credits".equalsIgnoreCase(type)
							|| "referral_voucher_bonanza".equalsIgnoreCase(type)) {
						{
							Bundle params = new Bundle();
							params.putString(
									"source",
									"Notification-Bar-Coupons-Received-Alert");
							logEvent("Referral Credits", params);
						}
						activityClass = MoneyViewCreditsActivity.class;

					} else if ("referral_enabled".equalsIgnoreCase(type)) {
						{
							Bundle params = new Bundle();
							params.putString(
									"source",
									"Notification-Bar-Referral-Enabled-Alert");
							logEvent("Refer and Earn", params);
						}
						activityClass = ReferralInfoActivity.class;

					} else if ("cash_txn".equalsIgnoreCase(type)) {
						cancelNotification("cash_txn",
								intent.getIntExtra("notification_id", 0));
						activityExtraIntent = new Intent();
						activityExtraIntent.putExtra("aId", "cash");
						activityClass = AddNeoTransactionActivity.class;
						{
							Bundle params = new Bundle();
							// For example, the title "Lunch" gives the source
							// "Notification-Bar-Lunch"; with no title, the fixed cash-alert source
							// is used.
							if (StringUtils.isNotEmpty(intent
									.getStringExtra("title"))) {
								params.putString("source",
										"Notification-Bar-"
												+ intent.getStringExtra("title"));
							} else {
								params.putString("source",
										"Notification-Bar-Cash-Txn-Alert");
							}
							logEvent("Cash Add", params);
						}
					} else if ("notification_default_activity".equalsIgnoreCase(type)) {
						// Nothing to open when the summary is already showing
						if (!(Utils.getCurrentActivity() instanceof SummaryActivity)) {
							activityClass = SummaryActivity.class;
						}
					} else if ("set_budget".equalsIgnoreCase(type)) {
						cancelNotification("set_budget",
								intent.getIntExtra("notification_id", 0));
						activityClass = SummaryActivity.class;
						{
							Bundle params = new Bundle();
							params.putString("source", "Notification-Bar");
							logEvent("Touch Budget", params);
						}
					}
				}
				if (activityClass != null) {
					Intent activityIntent = new Intent(this, activityClass);
					// Every incoming extra is forwarded, including "notification_type" and
					// anything put on the intent in the branches above.
					Bundle extras = intent.getExtras();
					if (extras != null) {
						activityIntent.putExtras(extras);
					}
					if (activityExtraIntent != null
							&& activityExtraIntent.getExtras() != null) {
						activityIntent.putExtras(activityExtraIntent.getExtras());
					}
					// NEW_TASK is needed to start an activity from a service context, and
					// CLEAR_TOP removes any activities above an existing instance of the target.
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(activityIntent);
				}
				// The broadcast is sent whether or not an activity started.
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			} catch (Exception e) {
				// Any failure during routing ends here, and only a fixed message is logged,
				// without the exception.
				Log.e(TAG, "Failed to send to activity from notification launch");
			}
		} finally {
			onHandledIntent(intent);
		}
	}

}
