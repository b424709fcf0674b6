/*
 * Shows a selectable list of banks and, after a balance enquiry, a dialog with the matched
 * account. loadData builds two bank lists from the database, each prefixed with popular banks and
 * header rows. onCreateView reads BANK_SELECTION_TYPE, which refreshView and getBankList use to
 * pick one of the two lists. onResume registers three broadcast receivers that onPause
 * unregisters. onResume also uses shared-preference flags to decide between waiting for a balance
 * reply, with a background runnable and a progress dialog, and calling showNewAccountDialog at
 * once.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.BankSuggestionAdapter;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.exceptions.FragmentException;
import com.branevex.sync.AccountSyncWatcher;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NoDataFragmentSelectBank extends BaseFragment {
	static String LOG_TAG = "NoDataFragmentSelectBank";
	BaseActivity activity;
	UserAccountDao accountDao;
	private ProgressDialog waitingDialog;

	/**
	 * Static fields, so each onCreateView replaces them; the same instances must reach
	 * registerReceiver in onResume and unregisterReceiver in onPause.
	 */
	public static BroadcastReceiver gotAccountBalanceReceiver;
	public static BroadcastReceiver accountNotFoundReceiver;
	public static BroadcastReceiver smsRegistrationReceiver;
	private ListView banksList;

	/*
	 * The bankSelectionType is initialized in onCreateView. If it is 0 then we
	 * select the bank from filteredBanks, if it is 1 from allBanks.
	 */
	int bankSelectionType = -1;
	
	/**
	 * Read here only to stop it in showNewAccountDialog before the account dialog appears.
	 */
	AccountSyncWatcher accountSyncWatcher;

	// Initialized in loadData
	List<Bank> allBanks = null;
	/**
	 * Banks with a balance enquiry number or an SMS contact; after loadData it also holds the
	 * header rows, the popular banks and the Other entry.
	 */
	List<Bank> filteredBanks = null;

	/*
	 * Ids of the popular banks (popularBankIds) and their names (popularBankNames)
	 */
	private String[] popularBankIds = {
			"2c9f8ce54919308901491d7391121332", // HDFC
			"2c9f8ce54919308901491d7439341334", // ICICI
			"2c9f8ce54919308901491d7557b61336", // SBI 
			"2c9f8ce54919308901491d74ae621335", // AXIS 
			"2c9f8ce54919308901491d83f4f3134c" // PNB
	};

	private String[] popularBankNames = { "HDFC", "ICICI", "SBI", "Axis", "PNB", };

	/**
	 * A header row followed by popular banks; it is kept across loadData calls, so its header is
	 * inserted only on the first call.
	 */
	private List<Bank> popularBankList;

	/**
	 * Takes the first account of type bank or debit-card whose bank name equals the
	 * PROPERTY_NODATAFLOW_BANK preference. With no match it clears
	 * PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE and returns. Otherwise it shows a dialog with the
	 * bank, balance and masked number, stopping the sync watcher first. Any exception, including a
	 * failed query, is only logged.
	 */
	final void showNewAccountDialog() {
		try {
			UserAccount selectedAccount = null;
			Iterator<UserAccount> findAccIter = accountDao.queryForAll().iterator();
			String selectedBank = null;
			
			while (findAccIter.hasNext()) {
				UserAccount tempAcc = (UserAccount) findAccIter.next();		
				// A null preference means no account can match, so the loop ends with no
				// selection.
				selectedBank = Utils.getString(activity, "PROPERTY_NODATAFLOW_BANK", null);
				Log.d(LOG_TAG, "Found ua:" + tempAcc.getDisplayAccountId());
				if (("bank".equals(tempAcc.getType()) || ("debit-card"
						.equals(tempAcc.getType())))
						&& selectedBank != null) {
					if (selectedBank.equals(tempAcc.getBankName())) {
						selectedAccount = tempAcc;
						break;
					}
				}
			}
			if (selectedAccount != null) {
				Log.e(LOG_TAG, "selectedAccount:" + selectedAccount);
			} else {
				Log.e(LOG_TAG, "Didn't find any new Bank Account");
				Utils.putBoolean(activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
				return;
			}
			View v = activity.getLayoutInflater().inflate(R.layout.no_data_flow_account_dialog, null);

			// Both button listeners receive this fragment so they can act on it.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setView(v)
					.setPositiveButton("Done", new PositiveButtonListener(this))
					.setNegativeButton("Add Account", new NegativeButtonListener(this));
			AlertDialog accountDialog = builder.create();

			ImageView bankIcon = (ImageView) v.findViewById(R.id.bankLogo);
			TextView bankNameTxt = (TextView) v.findViewById(R.id.bankName);
			TextView accountBalanceTxt = (TextView) v.findViewById(R.id.balance);
			TextView accountNoTxt = (TextView) v.findViewById(R.id.accountNumber);

			bankNameTxt.setText(selectedAccount.getBankName() + " Bank");
			accountBalanceTxt.setText(Utils.getCurrencyFormatNoDecimals()
					.format(selectedAccount.getCurrentBalance()));
			Utils.setBankIcon(activity, bankIcon, selectedAccount, null);

			String accId = selectedAccount.getId();
			// Keeps the text after the first -x, so an id ending in -x1234 shows 1234; if -x is
			// absent, indexOf gives -1 and the text from index 1 on is used.
			accId = accId.substring(accId.indexOf("-x")+2);
			accountNoTxt.setText("A/c - xxxx" + accId);

			// Together these stop the user from closing the dialog without pressing Done or Add
			// Account.
			accountDialog.setCancelable(false);
			accountDialog.setCanceledOnTouchOutside(false);
			// The progress dialog is dismissed only when a watcher exists.
			if(accountSyncWatcher != null){
				accountSyncWatcher.stop();
				if(waitingDialog != null){
					waitingDialog.dismiss();
				}
			}
			accountDialog.show();
			Log.d(LOG_TAG, "Showed the dialog with account details and unregistering the broadcast receiver.");
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/****** OPERATIONS USED FOR ALL TYPES OF LISTS (All or Filtered Banks) *****/
	public final List<Bank> getBankList(){
		// Type 0 gives filteredBanks and type 1 gives allBanks; any other type, or a list not yet
		// loaded, gives null.
		return bankSelectionType == 0 && filteredBanks != null
				? filteredBanks
				: 1 == bankSelectionType && allBanks != null
					? allBanks
					: null;
	}

	@Override
	protected final void loadData() {
		try {
			accountDao = DaoFactory.getUserAccountDao(getConnection());
			allBanks = DaoFactory.getBankDao(getConnection()).queryForAll();
			boolean needNewPopularList;
			filteredBanks = new ArrayList<Bank>();
			if (popularBankList == null) {
				popularBankList = new ArrayList<Bank>();
				needNewPopularList = true;
			} else {
				needNewPopularList = false;
			}

			// keep only banks reachable by balance enquiry number or SMS contact
			for (Iterator<Bank> iterator = allBanks.iterator(); iterator.hasNext();) {
				
				Bank bank = iterator.next();
				if(StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber()) || StringUtils.isNotEmpty(bank.getPrimarySmsContact()) 
						|| StringUtils.isNotEmpty(bank.getPrimarySmsContactShort())) {
				// check popular banks
				filteredBanks.add(bank);
				// On the first load the header is not yet in popularBankList, so up to five banks
				// are collected here.
				if (popularBankList.size() < 5) {
					for (String popularBankId : popularBankIds) {
						// contains keeps a bank from being added twice when the list is retained
						// from an earlier load.
						if (bank.getId().equals(popularBankId) && !popularBankList.contains(bank)) {			
							popularBankList.add(bank);
							bank.setIsPopular(true);
						}
					}
				}
				
				}
				}

			// Only the list for the current selection type is sorted by name and gets a trailing
			// Other entry; while bankSelectionType is still -1, neither list is sorted.
			if (bankSelectionType == 0 && filteredBanks != null) {
				Collections.sort(filteredBanks, new BankNameComparator());
				filteredBanks.add(new Bank("Other"));
			} else 
				if (1 == bankSelectionType && allBanks != null) {
				Collections.sort(allBanks, new BankNameComparator());
				allBanks.add(new Bank("Other"));
				}

			/*
			 * Add headers for list
			 */
			Bank separator = new Bank();
			if (needNewPopularList) {
				separator.setIsHeader(true);
				separator.setName("Popular Banks");
				popularBankList.add(0, separator);
			}

			// One header object is shared by both lists.
			Bank separator2 = new Bank();
			separator2.setIsHeader(true);
			separator2.setName("All Banks");
			allBanks.add(0, separator2);
			filteredBanks.add(0, separator2);

			// popular banks
			filteredBanks.addAll(0, popularBankList);
			allBanks.addAll(0, popularBankList);
			activity = getBaseActivity();
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/********** USER INTERFACE RELATED CODE STARTS ***********/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_no_data_show_list_of_banks, container, false);
		FrameLayout searchBoxContainer;
		ImageView searchIcon;
		ImageView removeSearchBoxIcon;
		LinearLayout selectBankLayout;

		Bundle args = getArguments();
		// getArguments must return a non-null bundle; a missing key reads as 0, which selects
		// filteredBanks.
		bankSelectionType = args.getInt("BANK_SELECTION_TYPE");

		banksList = (ListView) root.findViewById(R.id.banksList);

		try {
			activity = getBaseActivity();
		} catch (FragmentException e) {
			Log.e(LOG_TAG, "", e);
		}

		// Fresh receivers replace the static ones so that onResume registers instances bound to
		// this fragment.
		gotAccountBalanceReceiver = new GotAccountBalanceReceiver(this);
		accountNotFoundReceiver = new AccountNotFoundReceiver(this);
		smsRegistrationReceiver = new SmsRegistrationReceiver(this);

		selectBankLayout = (LinearLayout) root.findViewById(R.id.selectBankLayout);

		// Search box
		searchBoxContainer = (FrameLayout) root.findViewById(R.id.searchBxContainer);
		searchIcon = (ImageView) root.findViewById(R.id.searchIcon);
		removeSearchBoxIcon = (ImageView) root.findViewById(R.id.removeIcon);
		searchBox = (AppCompatAutoCompleteTextView) root.findViewById(R.id.searchBx);
		searchIcon.setOnClickListener(new SearchIconClickListener(this, searchBoxContainer,
				selectBankLayout));
		removeSearchBoxIcon.setOnClickListener(new RemoveIconClickListener(this,
				searchBoxContainer, selectBankLayout));
		activity.logEvent("No Data - Select Bank Screen");
		return root;
	}

	AppCompatAutoCompleteTextView searchBox;

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the three registrations made in onResume.
		activity.unregisterReceiver(gotAccountBalanceReceiver);
		activity.unregisterReceiver(accountNotFoundReceiver);
		activity.unregisterReceiver(smsRegistrationReceiver);
	}

	@Override
	public void onDestroyView() {
		// Dismisses a showing progress dialog before the view is torn down.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without an activity, no receiver is registered and no enquiry state is checked.
		if (activity == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE");
		activity.registerReceiver(gotAccountBalanceReceiver, filter);
		
		IntentFilter accountNotFoundFilter = new IntentFilter();
		accountNotFoundFilter.addAction("ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND");
		activity.registerReceiver(accountNotFoundReceiver, accountNotFoundFilter);
		
		IntentFilter smsRegistrationFilter = new IntentFilter();
		smsRegistrationFilter.addAction("ACTION_NODATAFLOW_SMS_REGISTRATION_DONE");
		activity.registerReceiver(smsRegistrationReceiver, smsRegistrationFilter);
		
		// The enquiry flag is consumed once; clearing it first keeps a later resume from repeating
		// the wait or the dialog.
		if (Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE", false)) {
			Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE", false);
			if (!Utils.getBoolean(activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false)) {
				// BalanceEnquiryRunnable runs on a new thread while a cancelable progress dialog
				// waits; showNewAccountDialog dismisses that dialog when a watcher is set.
				Thread uiThread = new Thread(new BalanceEnquiryRunnable(this));
				uiThread.start();
				waitingDialog = new ProgressDialog(activity);
				waitingDialog.setIndeterminate(true);
				waitingDialog.setMessage("Waiting for response...");
				waitingDialog.setCancelable(true);
				waitingDialog.show();
			} else {
				// The balance has already arrived, so the dialog shows at once and the flag is
				// reset for the next enquiry.
				showNewAccountDialog();
				Utils.putBoolean(activity, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
			}
		}
	}

	@Override
	public final void refreshView() {
		// Type 0 binds filteredBanks with suggestion mode 0 and type 1 binds allBanks with mode 1;
		// any other type leaves both adapters unset.
		if (bankSelectionType == 0 && filteredBanks != null) {
			banksList.setAdapter(new BankListAdapter(this, activity, 0, 0, filteredBanks));
			searchBox.setAdapter(new BankSuggestionAdapter(activity, this, 0));
		} else if (1 == bankSelectionType && allBanks != null) {
			banksList.setAdapter(new BankListAdapter(this, activity, 0, 0, allBanks));
			searchBox.setAdapter(new BankSuggestionAdapter(activity, this, 1));
		}
	}

	/********** USER INTERFACE RELATED CODE Ends ***********/
}
