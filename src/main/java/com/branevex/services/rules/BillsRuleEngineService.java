/*
 * Matches bill, credit-card statement and EMI messages against payment messages and turns them
 * into bill alerts, then links debit cards to bank accounts and recomputes account adjustments.
 * onHandleIntent loads open alerts into in-memory indexes and all accounts into a per-bank map,
 * then runs processBills, processEMIs and linkAccounts in that order on those shared fields.
 * Payments are tried first against existing open alerts. Those left unmatched are offered to each
 * due notice, which creates or settles an alert and, when no payment is found, writes a pending
 * placeholder debit transaction whose message id is built from the alert key and due date. A later
 * matching payment closes the alert and deletes that placeholder.
 */
package com.branevex.services.rules;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.CategoryIdMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillsRuleEngineService extends BaseIntentService {

	/**
	 * Days after a due date during which a payment can still settle the bill. processBills also
	 * passes it as the amount band width, so bills are matched to payments within a band of 10.
	 */
	public static final int MAX_NUMBER_OF_DAYS_POST_DUE_DATE = 10;

	
	private static final String TAG = "BillsRuleEngineService";

	/**
	 * Preference keys handed to Utils.putLong with the transaction date, in epoch millis, of the
	 * first message in the list fetched by processBills or processEMIs.
	 */
	private static final String BILLS_PROCESSED_TILL_DATE = "bills_processed_till_date";
	private static final String EMIS_PROCESSED_TILL_DATE = "emis_processed_till_date";

	/**
	 * The DAOs are assigned in onHandleIntent before any processing method runs. unDao is set only
	 * for the final user-notification step.
	 */
	private UserAlertDao alertDao;
	private UserTransactionDao utDao;
	private UserNotificationDao unDao;
	private UserAccountDao uaDao;
	
	/**
	 * Open alerts (status 1 when loaded) keyed case-insensitively by "billerName-accountId".
	 * processDueNotification also appends alerts it creates or settles during a run, so lists here
	 * can hold status 0 alerts.
	 */
	private HashMap<String,List<UserAlert>> alertsMap;
	/**
	 * The same open alerts keyed by their exact double amount. A payment of 499.0 finds nothing
	 * here for an alert of 499.5.
	 */
	private HashMap<Double,List<UserAlert>> alertsByAmountMap;

	/**
	 * Every user account, loaded once per run. linkAccounts uses it to collect child accounts and
	 * adjust each account.
	 */
	private List<UserAccount> uaList;

	/**
	 * Accounts grouped by bank name. getMerchantAccountId reads it, so it must be rebuilt in
	 * onHandleIntent before processBills runs.
	 */
	private HashMap<String,List<UserAccount>> uaMap = new CategoryIdMap<List<UserAccount>>(Collections.<UserAccount>emptyList());

	/**
	 * Ids of transactions that already serve as the on (bill) or off (payment) transaction of any
	 * loaded alert, open or settled. Messages whose id is in this list are skipped by every
	 * matching step.
	 */
	private ArrayList<Integer> alertTxnsList;
	
	public BillsRuleEngineService() {
		super("BillsRuleEngineService");
	}

	/**
	 * 30 days in milliseconds (2,592,000,000). A payment can match an alert by amount only if that
	 * alert is due less than this long after the payment.
	 */
	private static final long ONE_MONTH = 30L*24L*60L*60L*1000L;
	
	/**
	 * Builds an unsaved open alert (status 1) for a due message. Its key
	 * "normalizedBillerName-accountId" is the same form processPaymentConfirmation and
	 * processDueNotification use to look alerts up.
	 */
	private UserAlert newAlert(UserTransaction tx, Biller biller) {
		// A missing biller or blank normalized name becomes "unknown", so the key is never missing
		// its first part.
		String billerName = biller != null ? biller.getNormalizedName() : null;
		if (billerName == null || billerName.length() == 0) {
			billerName = "unknown";
		}
		String merchantAccountId = getMerchantAccountId(tx);
		if (merchantAccountId == null || merchantAccountId.length() == 0) {
			merchantAccountId = "unknown";
		}
		String key = billerName + "-" + merchantAccountId;
		UserAlert alert = new UserAlert();
		
		alert.setType("bills");
		// The display name comes from the biller when one is known; otherwise it falls back to the
		// message's merchant name.
		alert.setMerchantName(biller != null ? biller.getName() : tx.getMerchantName());
		alert.setMerchantAccountId(merchantAccountId);
		alert.setStatus(1);
		alert.setUserId(getCurrentUser().getId());
		alert.setActionByDate(tx.getDueDate());
		alert.setKey(key);
		alert.setOnTransactionId(tx.getId());
		// When the message has no positive amount, the total due is used instead. For example,
		// amount 0 with total due 1200 gives an alert amount of 1200.
		alert.setAmount(tx.getAmount() > 0 ? tx.getAmount() : tx.getTotAmountDue());
		alert.setTotalAmount(tx.getTotAmountDue());
		alert.setMinAmount(tx.getMinAmountDue());
		alert.setBegDate(tx.getDate());
		// The biller id is set only when a biller is known, leaving it at its default otherwise.
		if (biller != null) {
			alert.setBillerId(biller.getId());
		}
		return alert;
	}

	
	/**
	 * Loads bill messages and credit-card payment messages into one list and sorts them into due
	 * notices and payments. Payments are run first so they can close alerts that already exist,
	 * and leftovers are handed to each due notice. Reminders are then used to move alerts created
	 * under an "-unknown" account to the reminder's real account key.
	 */
	private void processBills() throws SQLException {
		//1. find all new bill messages
		//2. process all new bills - identify those that are payments & those that are new bills
		HashMap<String,HashMap<String,UserTransaction>> dueNotifications = new CaseInsensitiveMap<HashMap<String,UserTransaction>>();

		// The "bill" messages and the "cc-bill-payment" messages are merged by
		// MasterDataCache.addTransaction, so both sets pass through the single classification loop
		// below.
		List<UserTransaction> utAll = utDao.getMessagesByType("bill", null, null, null);
		List<UserTransaction> utCC = utDao.getMessagesByType(null, null, "cc-bill-payment", null);
		for (UserTransaction tx : utCC) {
			MasterDataCache.addTransaction(utAll, tx);
		}
		//starting with the newest processed dates
		List<UserTransaction> txDue = new ArrayList<UserTransaction>();
		List<UserTransaction> txPaymentIns = new ArrayList<UserTransaction>();

		//for new messages: we are processing in the order of newest to oldest
		if (utAll.size() > 0) {
			// The date of the first message in the merged list is recorded before any processing.
			Utils.putLong(this, BILLS_PROCESSED_TILL_DATE, utAll.get(0).getTxnDate().getTime());
		}
		
		// Statements and new bills become due notices. Confirmations, credit-card payments and
		// expenses become payments. Initiation and rejection messages, and any other subtype, are
		// dropped.
		for (UserTransaction tx : utAll) {
			if ("new-bill".equalsIgnoreCase(tx.getMsgSubType())) {
				txDue.add(tx);
			} else if ("cc-estatement".equalsIgnoreCase(tx.getMsgSubType())) {
				txDue.add(tx);
			} else if ("cc-statement".equalsIgnoreCase(tx.getMsgSubType())) {
				txDue.add(tx);
			} else if("bill-payment-confirmation".equalsIgnoreCase(tx.getMsgSubType())) {
				//if there is already an alert - mark it as settled
				txPaymentIns.add(tx);
			} else if ("cc-bill-payment".equalsIgnoreCase(tx.getTxnType())) {
				txPaymentIns.add(tx);
			} else if("bill-payment-initiation".equalsIgnoreCase(tx.getMsgSubType())) {
				//payment initiation messages are skipped
			} else if ("bill-payment-rejection".equalsIgnoreCase(tx.getMsgSubType())) {
				//payment rejection messages are skipped
			} else if ("expense".equalsIgnoreCase(tx.getMsgSubType())) {
				txPaymentIns.add(tx);
			}
		}
		
		//get all the reminders - escalations etc. 
		Map<String,UserTransaction> txReminders = new CaseInsensitiveMap<UserTransaction>();
		// Keeps one reminder per biller and account key. The first reminder seen for a key is
		// stored; a later one in the list replaces it only when it names the same due day.
		for (UserTransaction tx : utAll) {
			if ("bill-reminder".equalsIgnoreCase(tx.getMsgSubType())) {
				String vendor = tx.getVendor();
				if (vendor == null || vendor.length() == 0) {
					vendor = "unknown";
				}
				// A reminder whose vendor has no known biller, or whose biller has a blank
				// normalized name, is ignored.
				Biller biller = MasterDataCache.getInstance(this).getBillers().get(vendor);
				if (biller != null) {
					String billerName = biller.getNormalizedName();
					if (billerName == null || billerName.length() == 0) {
						continue;
					}
					String merchantAccountId = getMerchantAccountId(tx);
					if (merchantAccountId == null || merchantAccountId.length() == 0) {
						merchantAccountId = "unknown";
					}
					Date billDueDate = tx.getDueDate();

					String key = billerName + "-" + merchantAccountId;
					UserTransaction lastReminder = txReminders.get(key);
					if (lastReminder != null) {
						if (DateUtils.isSameDate(billDueDate, lastReminder.getDueDate())) {
							txReminders.put(key, tx);
						}
					} else {
						txReminders.put(key, tx);
					}
				}
			}
		}

		List<UserTransaction> unmatchedPayins = new ArrayList<UserTransaction>();
		// A payment already tied to an alert is skipped. One that closes an open alert is
		// consumed. Only the rest stay available for due notices to match.
		for (UserTransaction tx : txPaymentIns) {
			//if the payment has already been matched - don't process it ..
			if (alertTxnsList.contains(tx.getId())) {
				continue;
			} else if (processPaymentConfirmation(tx)) {
			} else {
				unmatchedPayins.add(tx);
			}
		}
		
		// Due notices already recorded as an alert's bill message are skipped, so rerunning does
		// not duplicate alerts.
		for (UserTransaction tx : txDue) {
			if (alertTxnsList.contains(tx.getId())) {
				continue; //alert for the id already exists
			} else {
				processDueNotification(tx, dueNotifications, unmatchedPayins, MAX_NUMBER_OF_DAYS_POST_DUE_DATE);
			}
		}

		// For each kept reminder, alerts that were filed under "biller-unknown" because their bill
		// lacked an account id are re-keyed to the reminder's account.
		for (String reminderKey : txReminders.keySet()) {
			UserTransaction lastReminder = txReminders.get(reminderKey);
			String vendor = lastReminder.getVendor(); 
			if (vendor == null || vendor.length() == 0) {
				vendor = "unknown";
			}

			Biller biller = MasterDataCache.getInstance(this).getBillers().get(vendor);
			if (biller == null) {
				continue;
			}
			String billerName = biller.getNormalizedName();
			if (billerName == null || billerName.length() == 0) {
				continue;
			}
			// Only the "-unknown" key is searched, so alerts already filed under a real account id
			// are not touched.
			String key = billerName + "-unknown";
			List<UserAlert> alerts = alertsMap.get(key);
			if (alerts != null && alerts.size() > 0) {
				Date billDueDate = lastReminder.getDueDate();
				for (UserAlert alert : alerts) {
					// Only an alert whose due date equals the reminder's due date is re-keyed.
					if (alert.getActionByDate().equals(billDueDate)) {
						String merchantAccountId = getMerchantAccountId(lastReminder);
						if (merchantAccountId == null || merchantAccountId.length() == 0) {
							merchantAccountId = "unknown";
						}
						alert.setMerchantAccountId(merchantAccountId);
						alert.setKey(reminderKey);
						//the on transaction id stays that of the bill message, not the reminder
						alertDao.update(alert);

						//update the txn id
						String orgMsgId = "mvbill-" + key + "-" + alert.getActionByDate().getTime();
						// The placeholder debit transaction was created with the old "-unknown"
						// key in its message id. It is renamed so that processPaymentConfirmation,
						// which rebuilds the id from the alert's new key, can find and delete it
						// later.
						UserTransaction ut= utDao.getByMsgId(orgMsgId);

						if (ut != null) {
							// The old message id is handed to Utils.markForDelete before the
							// rename.
							Utils.markForDelete(this, "txns_marked_for_delete", ut.getMsgId()); 
							ut.setMsgId("mvbill-" + alert.getKey() + "-" + alert.getActionByDate().getTime());
							utDao.update(ut);
						}
					} else {
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Handles one due notice. It first looks for a payment among unmatched payins, then among
	 * bill-payment transactions in the database, then decides whether an alert for this biller and
	 * due date already exists. If none exists, it creates one, settled when a payment or repeat
	 * was found, or reuses a stored one. dateRange is the width of the amount band used in
	 * matching: 10 for bills, 1 for EMIs.
	 */
	private void processDueNotification(UserTransaction dueTx, HashMap<String,HashMap<String,UserTransaction>> dueNotifications, List<UserTransaction> unmatchedPayins, int dateRange) throws SQLException {
		UserTransaction payment = null;
		String vendor = dueTx.getVendor();
		if ( vendor == null || vendor.length() == 0) {
			vendor = "unknown";
		}

		// Due notices from vendors with no known biller or a blank normalized name produce no
		// alert.
		Biller biller = MasterDataCache.getInstance(this).getBillers().get(vendor);
		if (biller == null) {
			return;
		}
		String billerName = biller.getNormalizedName();
		if (billerName == null || billerName.length() == 0) {
			return;
		}

		String merchantAccountId = getMerchantAccountId(dueTx);
		if (merchantAccountId == null || merchantAccountId.length() == 0) {
			merchantAccountId = "unknown";
		}
		double amountDue = dueTx.getTotAmountDue();
		Date billDueDate = dueTx.getDueDate();

		if (billDueDate != null) {
			HashMap<String,UserTransaction> dueTransactions = null;
			boolean matchFound = false;
			// dueNotifications lives for a single processBills or processEMIs call. It records the
			// first notice per biller and account, so a second notice for the same pair counts as
			// a match.
			dueTransactions = dueNotifications.get(billerName);
			if (dueTransactions == null) {
				dueTransactions = new CaseInsensitiveMap<UserTransaction>();
				dueNotifications.put(billerName, dueTransactions);
			}
			//a repeated notification for the same account counts as matched
			if (dueTransactions.containsKey(merchantAccountId)) {
				matchFound = true;
			} else {
				dueTransactions.put(merchantAccountId, dueTx);
			}

			// use this to see if we can match the payment to a previously unmatched bill payment message
			int index = 0;
			// A payin matches when its merchant name equals the biller name and its account id is
			// null or equal. Its date must fall from the notice date up to 10 days after the due
			// date. It must also be either a credit-card payment against a statement, or within
			// the amount band.
			for (UserTransaction unmatchedPayin : unmatchedPayins) {
				String payinBiller = unmatchedPayin.getMerchantName();
				if (billerName.equalsIgnoreCase(payinBiller)) {
					String payinAccountId = getMerchantAccountId(unmatchedPayin);
					if (payinAccountId == null || payinAccountId.equalsIgnoreCase(merchantAccountId)) {
						//a matched payment is removed from the list to avoid cross matching
						Date maxDate = DateUtils.addDays(billDueDate, MAX_NUMBER_OF_DAYS_POST_DUE_DATE);
						if (DateUtils.isOnOrAfter(unmatchedPayin.getTxnDate(), dueTx.getTxnDate())  && DateUtils.isOnOrBefore(unmatchedPayin.getTxnDate(), maxDate) ) { //matches
							//we will also look at whether there is a CC payment message
							if (("cc-statement".equalsIgnoreCase(dueTx.getMsgSubType()) || "cc-estatement".equalsIgnoreCase(dueTx.getMsgSubType())) && "cc-bill-payment".equalsIgnoreCase(unmatchedPayin.getTxnType())) {
								payment = unmatchedPayin;
								// remove(index) is followed at once by break, so iteration never
								// continues over the changed list. The removal stops a second
								// notice from claiming the same payin.
								unmatchedPayins.remove(index);
								matchFound = true;
								break;
							} else {
								double payinAmount = unmatchedPayin.getAmount();
								// The amount band is [due rounded down to a multiple of dateRange,
								// that plus dateRange]. For example, due 1234.5 with dateRange 10
								// gives 1230, accepting payins from 1230 to 1240. With dateRange 1
								// it gives 1234 to 1235.
								double truncatedDueAmount = amountDue - amountDue%dateRange;
								if (truncatedDueAmount <= payinAmount && payinAmount <= truncatedDueAmount + dateRange) {
									payment = unmatchedPayin;
									unmatchedPayins.remove(index);
									matchFound = true;
									break;
								}
							}
						}
					}
				}
				index++;
			}

			if (!matchFound) {
				List<UserTransaction> matchedPayouts = new ArrayList<UserTransaction>();
				// The database search window runs from 20 days before the due date to 10 days
				// after it.
				Date startDate = DateUtils.addDays(billDueDate, -20);
				Date endDate = DateUtils.addDays(billDueDate, MAX_NUMBER_OF_DAYS_POST_DUE_DATE);
				List<UserTransaction> payouts = utDao.getBillPaymentTransactions(startDate, endDate);

				//look at all expenses during this period ...
				for (UserTransaction payout : payouts) {
					// Payouts already tied to an alert are skipped.
					if (alertTxnsList.contains(payout.getId())) {
						continue;
					} else {
						double truncatedDueAmount = amountDue - amountDue%dateRange;
						double baseAmount = dateRange;
						// The receiver name is taken from the merchant name, then the vendor, then
						// the receiver name, skipping blank or "unknown" values. It is lowercased
						// for the name tests.
						String payoutReceiver = payout.getMerchantName();
						if (payoutReceiver == null || payoutReceiver.length() == 0 || payoutReceiver.equalsIgnoreCase("unknown")) {
							payoutReceiver = payout.getVendor();
						}
						if (payoutReceiver == null || payoutReceiver.length() == 0 || payoutReceiver.equalsIgnoreCase("unknown")) {
							payoutReceiver = payout.getReceiverName();
						}
						if (payoutReceiver == null) {
							payoutReceiver = "";
						} else {
							payoutReceiver = payoutReceiver.toLowerCase();
						}
						// A payout whose receiver contains the biller name, or the reverse, or
						// that matches after stripMatch, only needs to fall in the amount band. A
						// payout with no receiver, or only a close name by edit distance, needs an
						// exact amount.
						if (payoutReceiver.length() > 0 && (billerName.contains(payoutReceiver) || payoutReceiver.contains(billerName) || stripMatch(billerName, payoutReceiver))) { //one is a substring of another or vice versa
							if (truncatedDueAmount <= payout.getAmount() && payout.getAmount() <= truncatedDueAmount+baseAmount) {
								matchedPayouts.add(payout);
							}
						} else if (payoutReceiver.length() == 0) {
							//does not have a receiver
							if (amountDue == payout.getAmount()) {
								matchedPayouts.add(payout);
							}
						//Levenshtein distance between the two names within a fifth of the biller name's length
						} else {
							int distance = StringUtils.getLevenshteinDistance(billerName, payoutReceiver);
							// The edit-distance limit is a fifth of the biller name length,
							// rounded down. For example, a 12-letter name allows 2 edits; names
							// under 5 letters allow none.
							if (distance <= billerName.length()/5 && amountDue == payout.getAmount()) {
								matchedPayouts.add(payout);
							}
						}
					}
				}
				if (!matchFound && matchedPayouts.size() > 0) {
					//use the payout closest to the amount due
					double diff = amountDue;
					for (UserTransaction matchedPayout : matchedPayouts) {
						double d = Math.abs(amountDue - matchedPayout.getAmount());
						if (d < diff) {
							payment = matchedPayout;  //use the match
							diff = d;
						}
					}
					matchFound = true;
				}
			}

			boolean alertMissing = true;
			//without an exact key - look for other keys of the biller with the same amount & date
			String key = billerName + "-" + merchantAccountId;
			List<UserAlert> alerts = alertsMap.get(key);
			if (alerts == null) {
				for (String mapKey : alertsMap.keySet()) {
					if (mapKey.toLowerCase().startsWith(billerName.toLowerCase())) {
						List<UserAlert> possibleAlerts = alertsMap.get(mapKey); //get the possible alerts
						for (UserAlert alert : possibleAlerts) {
							if (billDueDate.equals(alert.getActionByDate()) && amountDue >= Math.floor(alert.getAmount()) && amountDue <= Math.ceil(alert.getAmount())) {
								//probably the same alert
								alertMissing = false;
							}
						}
						// alerts is left pointing at the last list scanned, and a new alert is
						// later added to that list rather than stored under the exact key.
						alerts = possibleAlerts;
						if (!alertMissing) {
							break;
						}
					}
				}
			} else {
				//whether you need to create the alert
				for (UserAlert alert : alerts) {
					if (billDueDate.equals(alert.getActionByDate())) {
						alertMissing = false;
					}
				}
			}

			if (alertMissing) {
				//create alert only if one does not exist for that date
				UserAlert alert = newAlert(dueTx, biller);
				// The alert may still exist in the database without being in alertsMap, for
				// example when it was already settled at load. It is then updated and reused
				// rather than duplicated. When no match was found now, its stored settled state
				// decides whether a placeholder is needed.
				UserAlert previousAlert = alertDao.getAlert(alert.getKey(), alert.getActionByDate());
				if (previousAlert != null) {
					if (matchFound) {
						if (payment != null) {
							previousAlert.setOffTransactionId(payment.getId());
							payment.setBillPaymentId(previousAlert.getId());
							utDao.update(payment);
						}
						previousAlert.setStatus(0);
					} else {
						matchFound = previousAlert.getStatus() == 0; //alert has to be settled
					}
					alertDao.update(previousAlert);
					alert = previousAlert;
				} else {
					if (matchFound) {
						if (payment != null) {
							alert.setOffTransactionId(payment.getId());
						}
						alert.setStatus(0);
					} //no need for an else - since it has already been set
					// The payment's link to the alert is set only after create, so it uses the id
					// of the stored alert.
					alertDao.create(alert);
					if (matchFound && payment != null) {
						payment.setBillPaymentId(alert.getId());
						utDao.update(payment);
					}
				}

				// The new or reused alert joins the in-memory index, so later notices and
				// reminders in the same run see it.
				if (alerts == null) {
					alerts = new ArrayList<UserAlert>();
					alertsMap.put(key, alerts);
				}
				
				alerts.add(alert);
				// An unpaid bill gets a pending debit transaction dated on the due date. Its
				// message id "mvbill-key-dueMillis" is how processPaymentConfirmation and the
				// reminder step find it again.
				if (!matchFound) {
					//create a debit transaction for the bill if not found
					UserTransaction tx = new UserTransaction();
					tx.setMsgId("mvbill-" + alert.getKey() + "-" + alert.getActionByDate().getTime());
					tx.setMsgType("debit-transaction");
					tx.setMsgSubType("expense-pending");
					tx.setTxnType("billpay");
					tx.setPaymentType("unknown");
					tx.setAmount(amountDue);
					Category category = MasterDataCache.getInstance(this).getCategoriesByType("expense").get("bills/utilities");
					if (category != null) {
						tx.setCategoryId(category.getCategoryId());
					}

					tx.setMerchantName(billerName);
					tx.setMerchantAccountId(dueTx.getMerchantAccountId());
					tx.setReceiverName(billerName);
					tx.setReceiverAccountId(dueTx.getMerchantAccountId()); 
					tx.setCategoryId(dueTx.getCategoryId());
					tx.setSubCategoryId(dueTx.getSubCategoryId());
					tx.setUserId(getCurrentUser().getId());
					tx.setDate(billDueDate);
					tx.setTxnDate(billDueDate);
					tx.setDueDate(billDueDate);
					// Creation is skipped when a transaction with this message id already exists.
					UserTransaction prevTxn = utDao.getByMsgId(tx.getMsgId());
					if (prevTxn == null) {
						utDao.create(tx);
					} else {
						alertDao.update(alert);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Matches EMI notifications the same way bills are matched, over a single EMI message list in
	 * which debit or credit transactions are the payments. It passes 1 as the amount band width,
	 * so an EMI of 4999.6 accepts payins from 4999 to 5000.
	 */
	private void processEMIs() throws SQLException {
		//match EMI notifications against EMI payments
		HashMap<String,HashMap<String,UserTransaction>> dueNotifications = new CaseInsensitiveMap<HashMap<String,UserTransaction>>();

		List<UserTransaction> utAll = utDao.getEMIMessages(null);

		//starting with the newest processed dates
		List<UserTransaction> txDue = new ArrayList<UserTransaction>();
		List<UserTransaction> txPaymentIns = new ArrayList<UserTransaction>();

		//for new messages: we are processing in the order of newest to oldest
		if (utAll.size() > 0) {
			// The date of the first message in the fetched list is recorded under the EMI
			// preference key.
			Utils.putLong(this, EMIS_PROCESSED_TILL_DATE, utAll.get(0).getTxnDate().getTime());
		}
		
		for (UserTransaction tx : utAll) {
			if (tx.isDebitOrCredit()) {
				txPaymentIns.add(tx);
			} else if ("service-notification".equalsIgnoreCase(tx.getMsgType()) && "emi-notification".equalsIgnoreCase(tx.getMsgSubType())) {
				txDue.add(tx);
			}
		}
		
		List<UserTransaction> unmatchedPayins = new ArrayList<UserTransaction>();
		for (UserTransaction tx : txPaymentIns) {
			if (alertTxnsList.contains(tx.getId())) { //if the payment has already been matched - don't process it ..
				continue;
			} else if (processPaymentConfirmation(tx)) {
				
			} else {
				unmatchedPayins.add(tx);
			}
		}
		
		for (UserTransaction tx : txDue) {
			if (alertTxnsList.contains(tx.getId())) { //if the txn is an on message - then already processed
				continue;
			} else {
				processDueNotification(tx, dueNotifications, unmatchedPayins, 1);
			}
		}
	}
	
	/**
	 * Tries to close one open alert with a payment. It first looks under the
	 * "billerName-accountId" key, falling back to the raw vendor when no normalized name exists.
	 * Failing that, it looks by exact amount and picks the alert whose due date suits the payment
	 * date. It returns true only when an alert with nonzero status is closed.
	 */
	private boolean processPaymentConfirmation(UserTransaction payment) throws SQLException {
		//find an open alert settled by this payment: by biller name and account id, else by amount and due date
		UserAlert alert = null;
		String vendor = payment.getVendor();
		if (vendor == null || vendor.length() == 0) {
			vendor = "unknown";
		}
		Biller biller = MasterDataCache.getInstance(this).getBillers().get(vendor);
		String billerName = vendor;
		if (biller != null) {
			String actualBillerName = biller.getNormalizedName();
			if (actualBillerName != null && actualBillerName.length() != 0) {
				billerName = actualBillerName;
			}
		}

		String merchantAccountId = getMerchantAccountId(payment);
		if (merchantAccountId == null || merchantAccountId.length() == 0) {
			merchantAccountId = "unknown";
		}

		double transactionAmount = payment.getAmount();
		Date txnDate = payment.getTxnDate();
		String billKey = billerName + "-" + merchantAccountId;
		List<UserAlert> alerts = alertsMap.get(billKey);
		
		//if there is a name + account id match
		if (alerts != null) {
			for (UserAlert possibleAlert : alerts) {
				int alertTxnId = possibleAlert.getOnTransactionId();
				UserTransaction onTx = utDao.queryForId(alertTxnId);
				// The alert is taken if its bill message is gone or was received on or before the
				// date of the payment.
				if (onTx == null || DateUtils.isOnOrAfter(txnDate, onTx.getTxnDate())) {
					alert = possibleAlert;
					break;
				}
			}
		} else {
			//look for a match on amount to recover from origin mismatch
			List<UserAlert> alertsAmount = alertsByAmountMap.get(transactionAmount);
			if (alertsAmount != null) {
				long possibleDaysDiffMin = -1;
				for (UserAlert possibleAlert : alertsAmount) {
					Date possibleDueDate = possibleAlert.getActionByDate();
					if (possibleDueDate != null) {
						long diff = possibleDueDate.getTime() - txnDate.getTime();

						// A candidate is skipped if it is due ONE_MONTH or more after the payment.
						// Once a kept candidate has a gap of zero or more, a later one replaces it
						// only if it is due strictly after the payment and sooner. For example,
						// with a payment on day 0 and alerts due on days 5 then 3, day 3 wins.
						if ( (possibleDaysDiffMin >= 0 && (diff <= 0 || diff >= possibleDaysDiffMin)) || 
								diff >= ONE_MONTH) { //not possible to match
						} else {
							alert = possibleAlert;
							possibleDaysDiffMin = diff;
						}
					}
				}
			}
		}
		
		// The status check matters because alertsMap can hold alerts settled earlier in the same
		// run.
		if (alert != null && alert.getStatus() != 0) {
			//use the alert to close it
			alert.setOffTransactionId(payment.getId());
			alert.setStatus(0);
			alertDao.update(alert);
			
			String msgId = "mvbill-" + alert.getKey() + "-" + alert.getActionByDate().getTime();
			
			// The pending placeholder for this alert is deleted from the database, and its message
			// id is also handed to Utils.markForDelete.
			UserTransaction tx = utDao.getByMsgId(msgId); //remove billing transaction if it exists
			if (tx != null) {
				utDao.delete(tx);
				tx.setMarkedForDelete(true);
				Utils.markForDelete(this, "txns_marked_for_delete", tx.getMsgId()); 				
			}
			payment.setBillPaymentId(alert.getId());
			utDao.update(payment);
			return true;
		}
		return false;
	}

	//fuzzy matching
	private boolean stripMatch(String billerName, String payoutReceiver) {
		if (billerName == null || payoutReceiver == null) {
			return false;
		}
		// Words are removed before non-letters are stripped for the biller, but after stripping
		// for the receiver, so words split by spaces or punctuation are removed only from the
		// receiver.
		String str1 = billerName.replaceAll("credit", "").replaceAll("card", "").replaceAll("bill", "").replaceAll("payment", "").replaceAll("pay", "").replaceAll("due", "").replaceAll("[^a-z]", "");
		String str2 = payoutReceiver.replaceAll("[^a-z]", "").replaceAll("card", "").replaceAll("bill", "").replaceAll("payment", "").replaceAll("pay", "").replaceAll("due", "").replaceAll("credit", "");
		// An empty result on either side never matches, so names made only of filler words are not
		// treated as equal.
		return str1.length() > 0 && str2.length() > 0 && (str1.contains(str2) || str2.contains(str1));
	}

	/**
	 * Recomputes the totals and adjusted debit and credit of an account from transactions of the
	 * given account ids since its current-balance date. It returns false, leaving the account
	 * untouched, when no balance or date has been reported.
	 */
	public boolean adjustAccount(UserAccount account, List<String> accountIds) throws SQLException {
		if (account.getCurrentBalance() == 0 || account.getDateCurrentUpdated() == null) {
			return false; //balance has never been reported or balance is reported as 0 - to be ignored
		} else {
			// The first time, the last reported balance is derived with the adjustments from
			// before the reset below. For example, current 1000 with adjusted debit 200 and credit
			// 50 gives 1150.
			if (account.getLastReportedBalance() == 0) { 
				//set last to the current balance
				account.setLastReportedBalance(account.getCurrentBalance()+account.getAdjustedDebit()-account.getAdjustedCredit());
				account.setDateLastReported(account.getDateCurrentUpdated());
			}
			
			// All four sums are zeroed before re-summing, so each call rebuilds them rather than
			// adding to earlier values.
			account.setAdjustedCredit(0);
			account.setAdjustedDebit(0);
			account.setTotalCredit(0);
			account.setTotalDebit(0);
	
			List<UserTransaction> utTxs = utDao.getTxnsByAccountIds(accountIds, account.getDateCurrentUpdated(), new Date()); //get it starting from the current updated date
			for (UserTransaction tx : utTxs) {
				if ("expense".equalsIgnoreCase(tx.getMsgSubType()) || "transfer-out".equalsIgnoreCase(tx.getMsgSubType())) { //debit
					account.setTotalDebit(account.getTotalDebit() + tx.getAmount());
				} else if ("income".equalsIgnoreCase(tx.getMsgSubType()) || "transfer-in".equalsIgnoreCase(tx.getMsgSubType())) { //credit
					account.setTotalCredit(account.getTotalCredit() + tx.getAmount());
				}
				
				// Totals count every debit or credit subtype. The adjusted sums count only
				// transactions the account accepts through canAdjustBalance.
				if (account.canAdjustBalance(tx)) {
					if ("expense".equalsIgnoreCase(tx.getMsgSubType()) || "transfer-out".equalsIgnoreCase(tx.getMsgSubType())) { //debit
						account.setAdjustedDebit(account.getAdjustedDebit() + tx.getAmount());
					} else if ("income".equalsIgnoreCase(tx.getMsgSubType()) || "transfer-in".equalsIgnoreCase(tx.getMsgSubType())) { //credit
						account.setAdjustedCredit(account.getAdjustedCredit() + tx.getAmount());
					}
				}
			}
			return true;
		}
	}

	/**
	 * Reduces a transaction's merchant account id to a short comparable suffix: the last 4
	 * characters for credit cards and the last 6 for anything else. For example, "ABCD5678" as a
	 * card gives "5678", and "00123456789" as a bank id gives "456789". The result can be null.
	 */
	public String getMerchantAccountId(UserTransaction tx) {
		String merchantAccountId = tx.getMerchantAccountId();
		merchantAccountId = merchantAccountId != null ? merchantAccountId.trim(): null;
		String accountType = tx.getAccountType();
		if ("credit-card".equalsIgnoreCase(accountType)) {
			// A card message without an account id borrows the id of the bank's credit-card
			// account when the bank has exactly one. With two or more the id becomes null; with
			// none it is left as it was.
			if (merchantAccountId == null || merchantAccountId.length() == 0 || merchantAccountId.equalsIgnoreCase("unknown")) {
				//use the bank's only credit card, if there is exactly one
				try {
					int count = 0;
					
					// uaMap is filled in onHandleIntent before any caller runs. Any exception here
					// is logged and the id computed so far is kept.
					for (UserAccount userAccount : uaMap.get(tx.getBankName())) {
						if ("credit-card".equalsIgnoreCase((userAccount.getType()))) {
							if (++count == 1) {
								merchantAccountId = userAccount.getId();
							} else {
								merchantAccountId = null;
								break;
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "error retrieving user account: " + merchantAccountId, e);
				}
			}
    	    if (merchantAccountId != null && merchantAccountId.length() > 4) { 
    	    	merchantAccountId = merchantAccountId.substring(merchantAccountId.length()-4);
    	    }
		} else {
			if (merchantAccountId != null && merchantAccountId.length() > 6) {
				merchantAccountId = merchantAccountId.substring(merchantAccountId.length()-6);
			}
		}
		return merchantAccountId;
	}

	/**
	 * Gives each debit card that has no parent a parent bank account of the same bank. The parent
	 * is decided either by being the only bank account with a balance, or by reconciling one day
	 * of balances. Every account is then re-adjusted together with its children and saved when
	 * adjustAccount reports a change.
	 */
	public void linkAccounts() throws SQLException {
		//link debit cards without a parent to a bank account of the same bank, then adjust balances

		Date endDate = DateUtils.startOfDay(null);
		// The window covers the single day ending at startOfDay(null).
		Date startDate = DateUtils.addDays(endDate, -1);

		for (String bankName : uaMap.keySet()) {
			List<UserAccount> bankAccounts = uaMap.get(bankName);

			List<UserAccount> bankAccountsWithBalance =  new ArrayList<UserAccount>(); 
			List<UserAccount> debitCards =  new ArrayList<UserAccount>(); 

			for (UserAccount ua : bankAccounts) {
				if ("bank".equalsIgnoreCase(ua.getType())) {
					if (ua.getCurrentBalance() != 0) {
						bankAccountsWithBalance.add(ua);
					}
				} else if ("debit-card".equalsIgnoreCase(ua.getType()) && ua.getParentAccountId() == null) {
					debitCards.add(ua);
				}
			}

			for (UserAccount debitCard : debitCards) {
				// With exactly one funded bank account, the card is linked without checking
				// transactions. The account takes the card's balance when both were updated on the
				// same day.
				if (bankAccountsWithBalance.size() == 1) {
					UserAccount account = bankAccountsWithBalance.get(0);
					debitCard.setParentAccountId(account.getId());
					uaDao.update(debitCard);
					if (DateUtils.isSameDate(debitCard.getDateCurrentUpdated(), account.getDateCurrentUpdated())) {
						account.setCurrentBalance(debitCard.getCurrentBalance());
						account.setDateCurrentUpdated(debitCard.getDateCurrentUpdated());
						uaDao.update(account);
					}
				} else {
					for (UserAccount account : bankAccountsWithBalance) {
						List<UserTransaction> txns = utDao.getTxnsByAccountId(account.getId(), startDate, endDate);
						double firstBalance = 0;
						double secondBalance = 0;
						
						Date firstDate = null;
						Date secondDate = null;
						
						double totalCredit = 0;
						double totalDebit = 0;
					
						// The first two distinct nonzero balances of the account are recorded
						// along with running credits and debits. The walk stops once the running
						// sum no longer turns the first balance into the second.
						for (UserTransaction txn : txns) {
							double balance = txn.getBalance();
							
							double amount = txn.getAmount();
							if (firstBalance == 0) {
								firstBalance = balance;
								firstDate = txn.getTxnDate();
							} else if (secondBalance == 0 && balance != firstBalance) {
								secondBalance = balance;
								secondDate = txn.getTxnDate();
							}
							
							if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
								totalCredit += amount;
							} else if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
								totalDebit += amount;
							}
							//stop once the account's own transactions no longer explain the second balance
							if (secondBalance != 0) {
								if (firstBalance+totalCredit-totalDebit != secondBalance) {
									break;
								}
							}
						}
						
						// The card's transactions between those two balance dates are added in. If
						// the combined flow explains the change, the card belongs to this account.
						// For example, first 1000 and second 700, with 100 debited on the account
						// and 200 on the card, gives 1000 - 300 = 700.
						txns = utDao.getTxnsByAccountId(debitCard.getId(), firstDate, secondDate);
						for (UserTransaction txn : txns) {
							double amount = txn.getAmount();
							if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
								totalCredit += amount;
							} else if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
								totalDebit += amount;
							}
						}
						if (firstBalance+totalCredit-totalDebit == secondBalance) {
							debitCard.setParentAccountId(account.getId());
							uaDao.update(debitCard);
							if (DateUtils.isSameDate(debitCard.getDateCurrentUpdated(), account.getDateCurrentUpdated())) {
								account.setCurrentBalance(debitCard.getCurrentBalance());
								account.setDateCurrentUpdated(debitCard.getDateCurrentUpdated());
								uaDao.update(account);
							}
							// The loop stops at the first account that reconciles, so a card is
							// linked at most once.
							break;
						}
					}
				}
			}
		}
		
		// Child ids come from the parentAccountId values set above, so linking must come before
		// adjusting.
		for (UserAccount ua : uaList) {
			List<String> accountIds = new ArrayList<String>();
			accountIds.add(ua.getId());
			//add the ids of the child accounts
			for (UserAccount ua2 : uaList) {
				if (ua.getId().equalsIgnoreCase(ua2.getParentAccountId())) { //a child
					accountIds.add(ua2.getId());
				}
 			}
			if (adjustAccount(ua, accountIds)) { //we need to update
				uaDao.update(ua);
			}
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		//access the database
		ConnectionSource connection = this.getConnection();
		if (connection != null) {
			try {
				alertDao = DaoFactory.getUserAlertDao(connection);
				uaDao = DaoFactory.getUserAccountDao(connection);
				
				alertsMap = new CaseInsensitiveMap<List<UserAlert>>();
				alertsByAmountMap = new HashMap<Double, List<UserAlert>>(); //amount alerts dont need to be case sensitive
				alertTxnsList = new ArrayList<Integer>();
				
				// All bill alerts are loaded, whatever their status. Only those with status 1 are
				// indexed for matching. Every on and off transaction id, of open and settled
				// alerts alike, goes into alertTxnsList.
				List<UserAlert> allBillAlerts = alertDao.getAlerts("bills", -1);
				for (UserAlert alert : allBillAlerts) {
					if (1 == alert.getStatus()) {
						String key = alert.getKey();
						List<UserAlert> als = alertsMap.get(key);
						if (als == null) {
							als = new ArrayList<UserAlert>();
							alertsMap.put(key, als);
						}
						als.add(alert);

						List<UserAlert> als2 = alertsByAmountMap.get(alert.getAmount());
						if (als2 == null) {
							als2 = new ArrayList<UserAlert>();
							alertsByAmountMap.put(alert.getAmount(), als2);
						}
						als2.add(alert);
					}
					int onTxnId = alert.getOnTransactionId();
					// Ids of 0 or below mean no linked transaction and are not recorded.
					if (onTxnId > 0) {
						alertTxnsList.add(onTxnId);
					}
					int offTxnId = alert.getOffTransactionId();
					if (offTxnId > 0) {
						alertTxnsList.add(offTxnId);
					}
				}

				utDao = DaoFactory.getUserTransactionDao(connection);
				
				uaList = uaDao.queryForAll();
				uaMap.clear();
				for (UserAccount ua : uaList) {
					String bankName = ua.getBankName();
					List<UserAccount> uaForName = uaMap.get(bankName);
					// An empty list is replaced just as a missing one is, so each bank gets its
					// own new list to add to.
					if (uaForName == null || uaForName.isEmpty()) {
						uaForName = new ArrayList<UserAccount>();
						uaMap.put(bankName, uaForName);
					}
					uaForName.add(ua);
				}
				
				processBills();
				processEMIs();
				//link and adjust accounts
				linkAccounts();

				// The notification step has its own try block, so its failure is logged and the
				// broadcast is still sent.
				try {
					unDao = DaoFactory.getUserNotificationDao(connection);
					Utils.processDebitTxnsForUserInput(this, utDao, unDao);
				} catch (Exception e) {
					Log.e(TAG, "error processing user notification from txn", e);
				}
				
				// The broadcast goes out only after all processing steps finish without an
				// exception.
				sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
			} catch (Exception e) {
				Log.e(TAG, "error processing rules for bills", e);
			}
		}
		onHandledIntent(intent);
	}

	public void xxx() {
		try {
			List<UserTransaction> txns = new ArrayList<UserTransaction>();
			
			for (UserTransaction txn : txns)  {
				if ("debit-transaction".equalsIgnoreCase(txn.getMsgType()) && txn.getBillPaymentId() <= 0) {
					String txnType = txn.getTxnType();
					String catName = MasterDataCache.getInstance(this).getCategoryName(txn.getCategoryId());
					if (catName != null) {
						catName = catName.toLowerCase();
					} else {
						catName = "";
					}
					String vendor = txn.getVendor();
					if (vendor != null) {
						vendor = vendor.toLowerCase();
					} else {
						vendor = "";
					}
					
					String merchantName = txn.getMerchantName();
					if (merchantName != null) {
						merchantName = merchantName.toLowerCase();
					} else {
						merchantName = "";
					}
					
					String receiverName = txn.getReceiverName();
					if (receiverName != null) {
						receiverName = receiverName.toLowerCase();
					} else {
						receiverName = "";
					}
					
					if ("billpay".equalsIgnoreCase(txnType) || catName.contains("bills")
							|| (vendor.contains("bill") && vendor.contains("pay")) || (vendor.contains("credit") && vendor.contains("card"))
							|| (merchantName.contains("bill") && merchantName.contains("pay")) || (merchantName.contains("credit") && merchantName.contains("card"))
							|| (receiverName.contains("bill") && receiverName.contains("pay")) || (receiverName.contains("credit") && receiverName.contains("card"))) {
						//bill payment candidates are not acted on
					}
				}
			}
			
		} catch (Exception e) {
			
		}
	}
}
