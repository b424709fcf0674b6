/*
 * Shows the user's accounts in three cards (bank accounts with orphan debit cards, credit cards,
 * and "user" split accounts) plus a net total over every row. initializeData loads the lists and
 * bankDebitCardsMap from the database. initializeView then rebuilds every row through
 * createAccountView, which also adds to netAmount and the per-card totals, so these totals are
 * reset before the rows are built and shown after. Each row opens its transactions, can edit its
 * balance inline, can ask for an SMS balance refresh, and can link or unlink debit cards.
 * Broadcasts reload the data, and the screen also runs a tutorial overlay and a tester-only
 * statement export.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v7.widget.CardView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.balance.BalanceRefreshTask;
import com.branevex.balance.CcBalanceRefreshTask;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.AccountFilter;
import com.branevex.split.EditAccountTask;
import com.branevex.split.OnCompleteListener;
import com.branevex.sync.SyncUtils;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialPosition;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StatementExporter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The account rows and their totals are rebuilt from scratch on each initializeView call. Row
 * click handlers capture the UserAccount objects held in the lists, so edits made in a row change
 * those same objects until the next initializeData replaces them.
 */
public class AllAccountDetailsActivity extends BaseActivity {

	public static final String TAG = "AADActivity";

	/**
	 * Read from the "PROPERTY_SHOW_SPLIT" intent extra. When true, every render moves focus to
	 * sharedTxnFocusView.
	 */
	private boolean showSplitAccounts;
	/**
	 * Counts clickCounter calls toward the six-click Income Alert toggle. It is reset to zero by
	 * the toggle itself and by onPause.
	 */
	private int clicks;
	/**
	 * Set by initializeData. It ends true only when split is not disabled in AppConfig and at
	 * least one non-deleted "user" account was loaded.
	 */
	boolean showRefresh;

	/**
	 * Short day-and-month format used for the "On:" and "Last Reported" dates on each row.
	 */
	SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd MMM");

	private LinearLayout userAccountListContainer , debitAccountListContainer, creditAccountListContainer;
	private TextView filterTypeLabel;

	private LinearLayout periodDetailsContainer;

	private CheckBox showLinkedDebitCardsCheckBox;

	private LinearLayout debitAccountListLayout, userAccountListLayout, creditAccountListLayout;
	private CardView debitAccountListCardView, creditAccountListCardView, userAccountListCardView;


	private TextView selectedPeriodText, selectedPeriodSpendText, topMsgText;
	TextView userTxnsTotal;

	private TextView totalAmtBankAccountsTV, totalAmtCreditAccountsTV;

	private TextView bankAccountLabelTV, creditAccountLabelTV;

	/**
	 * Shows the label only when the AccountFilter has selected accounts or labels. With business
	 * alone it reads BUSINESS, with personal alone PERSONAL, and with both or neither flag it
	 * reads PERSONAL/BUSINESS. An unfiltered state hides it, and a null filter leaves the label
	 * exactly as it was.
	 */
	protected void refreshFilterLabel() {
		if (filterTypeLabel == null) {
			return;
		}
		AccountFilter filter = AccountFilter.getInstance(this.context);
		if (filter != null && (filter.getSelectedAccounts().size() != 0 || filter.getSelectedLabels().size() != 0)) {
			filterTypeLabel.setVisibility(View.VISIBLE);
			if (filter.isBusinessSelected() && !filter.isPersonalSelected()) {
				filterTypeLabel.setText("business".toUpperCase());
				filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
			} else if (!filter.isBusinessSelected() && filter.isPersonalSelected()) {
				filterTypeLabel.setText("personal".toUpperCase());
				filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
			} else {
				filterTypeLabel.setText("PERSONAL/BUSINESS");
				filterTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
			}
		} else if(filter != null){
			filterTypeLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Running sums filled by createAccountView during a render. totalAmtBankAccounts adds only
	 * rows of type "bank", while totalAmtCreditAccounts adds every credit-card row's estimated
	 * balance.
	 */
	private double totalAmtBankAccounts, totalAmtCreditAccounts;

	/**
	 * Either action from getIntentFilter triggers a full reload through initializeDataAsync, which
	 * re-reads the accounts.
	 */
	private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intnt) {
        	initializeDataAsync();
        }
	};
	
	/**
	 * Full date format used for today's date in the period header.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Sum of the balance of every row built in the current render, user rows included.
	 * setCurrentBalance displays it, and the inline balance editor patches it without a re-render.
	 */
	double netAmount = 0;

	/**
	 * Toggled by the tester menu item. While true, createAccountView overwrites each account's
	 * adjusted credit and debit with DUMMY_CREDIT and DUMMY_DEBIT before computing its balance.
	 */
	private boolean USE_DUMMY_AMOUNTS = false;
	private double DUMMY_CREDIT;
	private double DUMMY_DEBIT;

	/**
	 * Subscribes the updates handler to the new-SMS and sync-complete actions, so either broadcast
	 * refreshes the list.
	 */
	@Override
	public IntentFilter getIntentFilter() {
		final String PROPERTY_UPDATE = "com.branevex.NEW_SMS";
		final String SYNC_COMPLETE = "sync_complete";
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PROPERTY_UPDATE);
		intentFilter.addAction(SYNC_COMPLETE);
		return intentFilter;
	}

	@Override
	public BroadcastReceiver getUpdatesHandler() {
		return this.updatesHandler;
	}

	/**
	 * Re-renders from the in-memory lists without reading the database again.
	 */
	public void dialogCancelled() {
		initializeView();
	}

	@Override
	protected boolean showRefresh() {
		return showRefresh;
	}

	/**
	 * Logs the toolbar refresh event and starts a split-data-only sync. The button is offered only
	 * while showRefresh is true.
	 */
	@Override
	protected void onRefreshClicked() {
		Bundle b = new Bundle();
		b.putString("source", "Toolbar");
		logEvent("Split Refresh", b);
		SyncUtils.TriggerSyncSplitDataOnly(this);
		Toast.makeText(this, "Syncing split transactions", Toast.LENGTH_LONG).show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first load, linked debit cards are shown and the link hint is enabled. Later loads
		// read the saved "show_linked_debit_cards" preference and never show the hint.
		showSplitAccounts = getIntent().getBooleanExtra("PROPERTY_SHOW_SPLIT", false);
		if (isFirstTimeLoad()) {
			showLinkedDebitCards = true;
			showLinkDebitCardsMsg = true;
		} else {
			showLinkedDebitCards = Utils.getBoolean(this, "show_linked_debit_cards", false);
			showLinkDebitCardsMsg = false;
		}

			accountsScrollView = (ScrollView) findViewById(R.id.accountsScrollView);

			sharedTxnFocusView = findViewById(R.id.sharedTxnFocusView);
			periodDetailsContainer = (LinearLayout) findViewById(R.id.period_details_container);

			// The long press starts the statement export only for testers and consumes the event
			// only then. whizTester stays false until initializeData has run.
			periodDetailsContainer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (whizTester) {
						generateConsolidatedStatement();
						return true;
					} else {
						return false;
					}
				}
			});

			debitAccountListLayout = (LinearLayout) findViewById(R.id.debit_account_list_layout);
			debitAccountListCardView = (CardView) findViewById(R.id.debit_account_list_cardview);
			debitAccountListContainer = (LinearLayout) findViewById(R.id.debit_account_list_container);
			creditAccountListLayout = (LinearLayout) findViewById(R.id.credit_account_list_layout);
			creditAccountListCardView = (CardView) findViewById(R.id.credit_account_list_cardview);
			creditAccountListContainer = (LinearLayout) findViewById(R.id.credit_account_list_container);
			userAccountListLayout = (LinearLayout) findViewById(R.id.user_account_list_layout);
			userAccountListCardView = (CardView) findViewById(R.id.user_account_list_cardview);
			userAccountListContainer = (LinearLayout) findViewById(R.id.user_account_list_container);
			selectedPeriodSpendText = (TextView) findViewById(R.id.selected_period_spend);
			userTxnsTotal = (TextView) findViewById(R.id.userTxnsTotal);
			selectedPeriodText = (TextView) findViewById(R.id.selected_period);
			topMsgText = (TextView) findViewById(R.id.top_msg);
			showLinkedDebitCardsCheckBox = (CheckBox) findViewById(R.id.show_linked_debit_cards_cb);
			filterTypeLabel = (TextView) findViewById(R.id.account_type_tv);
			totalAmtBankAccountsTV = (TextView) findViewById(R.id.total_amt_bank_accounts);
			totalAmtCreditAccountsTV = (TextView) findViewById(R.id.total_amt_credit_accounts);
			bankAccountLabelTV = (TextView) findViewById(R.id.debit_account_list_label);
			creditAccountLabelTV = (TextView) findViewById(R.id.credit_account_list_label);


			// The checkbox starts from the resolved flag. Each change saves the preference and
			// re-renders at once, because createAccountView reads showLinkedDebitCards when
			// deciding whether to show each bank row's card list.
			showLinkedDebitCardsCheckBox.setChecked(showLinkedDebitCards);
			showLinkedDebitCardsCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							showLinkedDebitCards = isChecked;
							Utils.putBoolean(AllAccountDetailsActivity.this,
									"show_linked_debit_cards", showLinkedDebitCards);
							initializeView();
						}
					});

			setTitle("Accounts");
		}

	/**
	 * Read by createAccountView. A bank row's linked-card section is visible only when this is
	 * true and the row has at least one card to list.
	 */
	boolean showLinkedDebitCards = false;
	private boolean showLinkDebitCardsMsg = false;

	/**
	 * Five minutes in milliseconds, 300000. Used as the window in which a pending SMS balance
	 * request shows a spinner instead of the refresh button.
	 */
	public static final int FIVE_MINUTES = 5 * 60 * 1000;

	ScrollView accountsScrollView;

	/**
	 * Saves the first account passed in. A null connection skips the save silently, and database
	 * errors are logged without the exception.
	 */
	class SaveBalanceTask extends AsyncTask<UserAccount, Void, Void> {
		@Override
		protected Void doInBackground(UserAccount... accounts) {
			ConnectionSource con = getConnection();
			if(con != null){
				try {
					UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(con);
					userAccountDao.update(accounts[0]);
				} catch (Exception e) {
					Log.e(TAG, "error saving account");
				}
			}
			return null;
		}		
	}

	/**
	 * The three lists are filled by initializeData. initializeView reads them, and clearCache
	 * empties the bank and credit lists.
	 */
	private List<UserAccount> debitAccountList = new ArrayList<UserAccount>();

	private List<UserAccount> creditAccountList = new ArrayList<UserAccount>();
	private List<UserAccount> userAccountList = new ArrayList<UserAccount>();

	/**
	 * Debit-card accounts grouped by bank id with case-insensitive keys. createAccountView looks
	 * up a bank row's cards here by the row's bank id.
	 */
	private HashMap<String, List<UserAccount>> bankDebitCardsMap = new CaseInsensitiveMap<List<UserAccount>>();

    private View sharedTxnFocusView;

	/**
	 * Builds the lists in two passes over every account. The first pass skips inactive accounts,
	 * keys top-level bank, credit-card and user accounts by id, and groups debit cards by bank id.
	 * The second pass attaches each account that has a parent id to that parent through
	 * addLinkedAccount. A parent that is inactive, not top-level or of another type is not in the
	 * map, so the reference is only logged. Finally the lists are sorted.
	 */
	@Override
	protected void initializeData() {
		ConnectionSource con = getConnection();
		if(con != null){
			try {
				UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(con, true);
				List<UserAccount> userAccounts = userAccountDao.queryForAll();

				//all debit cards
				CaseInsensitiveMap<List<UserAccount>> debitCardsMap = new CaseInsensitiveMap<List<UserAccount>>();
				// Case-insensitive keys let a parent id differing only in letter case still find
				// its account in the second pass.
				HashMap<String, UserAccount> accountMap = new CaseInsensitiveMap<UserAccount>();
				for (UserAccount account : userAccounts) {
					// Inactive accounts get no row and are never grouped as debit cards. They can
					// still be attached as children in the second pass, which does not check this
					// flag.
					if (account.isAccountInactive()) {
						continue;
					}
					if (account.getParentAccountId() == null
							&& ("bank".equalsIgnoreCase(account.getType())
							|| "credit-card".equalsIgnoreCase(account.getType())
							|| "user".equalsIgnoreCase(account.getType())
					)
							) {
						accountMap.put(account.getId(), account);
					}
					// A debit card with a parent id is grouped here too. createAccountView later
					// shows it checked under its parent bank row.
					if ("debit-card".equalsIgnoreCase(account.getType())) {
						List<UserAccount> debitCardsList = debitCardsMap
								.get(account.getBankId());
						if (debitCardsList == null) {
							debitCardsList = new ArrayList<UserAccount>();
							debitCardsMap.putIgnoreCase(account.getBankId(),
									debitCardsList);
						}
						debitCardsList.add(account);
					}
				}
				// The field is replaced before the list fields are rebuilt, and an exception in
				// between leaves the old lists with the new map.
				this.bankDebitCardsMap = debitCardsMap;
				// This pass covers every account, inactive ones included, but only parents found
				// in accountMap receive children.
				for (UserAccount account : userAccounts) {
					if (account.getParentAccountId() != null) {
						UserAccount parentAccount = accountMap.get(account.getParentAccountId());
						if (parentAccount != null) {
							parentAccount.addLinkedAccount(account);
						} else {
							Log.e(TAG, "Invalid parent reference: " + account.getParentAccountId());
						}
					}
				}
				// Cleared only after the query succeeded, so a failed query keeps the previous
				// contents.
				this.debitAccountList.clear();
				this.creditAccountList.clear();
				this.userAccountList.clear();

				//check whether there is a user txn account and allow refresh only if there are users
				showRefresh = false;

				// Deleted user accounts are left out, but the two other types are added whatever
				// their deleted flag.
				for (UserAccount account : accountMap.values()) {
					if ("credit-card".equalsIgnoreCase(account.getType())) {
						this.creditAccountList.add(account);
					} else if ("bank".equalsIgnoreCase(account.getType())) {
						this.debitAccountList.add(account);
					} else if ("user".equalsIgnoreCase(account.getType()) && !account.isDeleted()) {
						this.userAccountList.add(account);
						showRefresh = true;
					}
				}

				// The flag is kept only when split is enabled, so a disabled split feature hides
				// the refresh action even when user accounts exist.
				if (!AppConfig.splitDisabled && showRefresh ) {
					showRefresh = true;
				} else {
					showRefresh = false;
				}
			} catch (Exception e) {
				Log.e(TAG, "error getting user accounts", e);
			}
			// Bank accounts are ordered by bank name ascending, with a null name sorting as the
			// empty string. Accounts of the same bank are ordered by name in descending order, so
			// "Savings" comes before "Current".
			Collections.sort(this.debitAccountList,
					new Comparator<UserAccount>() {
						@Override
						public int compare(UserAccount lhs, UserAccount rhs) {
							int z = (lhs.getBankName() == null ? "" : lhs.getBankName()).compareTo(
									rhs.getBankName() == null ? "" : rhs.getBankName());
							if (z == 0) {
								z = rhs.getName().compareTo(lhs.getName());
							}
							return z;
						}
					});
			Collections.sort(this.creditAccountList,
					new Comparator<UserAccount>() {
						@Override
						public int compare(UserAccount lhs, UserAccount rhs) {
							int z = (lhs.getBankName() == null ? "" : lhs.getBankName()).compareTo(
									rhs.getBankName() == null ? "" : rhs.getBankName());
							if (z == 0) {
								z = rhs.getName().compareTo(lhs.getName());
							}
							return z;
						}
					});

			// User accounts are ordered by name ascending. A null name here would throw from
			// compareTo.
			Collections.sort(this.userAccountList,
					new Comparator<UserAccount>() {
						@Override
						public int compare(UserAccount lhs, UserAccount rhs) {
							int z = lhs.getName().compareTo(rhs.getName());
							return z;
						}
					});
			// Refreshed on every load, so the tester long press and the tester refresh checks
			// follow the current user.
			whizTester = Utils.isWhizTester(getCurrentUser().getEmail());
		}
	}

	/**
	 * Rebuilds the three cards from the data loaded by initializeData. The totals are zeroed first
	 * because each createAccountView call adds to them. The counters index, creditIndex and
	 * userIndex control card visibility, the singular or plural labels, and the empty-screen
	 * message. setCurrentBalance runs only after all rows exist, so it shows the complete net
	 * amount.
	 */
	@Override
	public void initializeView() {

		// Old rows are removed so repeated renders (after linking, unlinking, a checkbox change or
		// an SMS result) do not duplicate them.
		debitAccountListContainer.removeAllViews();
		creditAccountListContainer.removeAllViews();
		userAccountListContainer.removeAllViews();

		netAmount = 0;

		totalAmtBankAccounts = 0;
		totalAmtCreditAccounts = 0;

		// Rows are built from copies of the lists and map, so the loops below do not read the
		// fields directly.
		List<UserAccount> localDebitAccountList = new ArrayList<UserAccount>();
		List<UserAccount> localCreditAccountList = new ArrayList<UserAccount>();
		List<UserAccount> localUserAccountList = new ArrayList<UserAccount>();
		CaseInsensitiveMap<List<UserAccount>> localBankDebitCardsMap = new CaseInsensitiveMap<List<UserAccount>>();

		if (debitAccountList != null) {
			localDebitAccountList.addAll(debitAccountList);
		}

		if (creditAccountList != null) {
			localCreditAccountList.addAll(creditAccountList);
		}

		if (userAccountList != null) {
			localUserAccountList.addAll(userAccountList);
		}

		if (bankDebitCardsMap != null) {
			for (String bankId : bankDebitCardsMap.keySet()) {
				localBankDebitCardsMap.put(bankId,
						bankDebitCardsMap.get(bankId));
			}
		}
		
		// With no filter, or a filter with no selected accounts or labels, nofilter stays true and
		// rows hide their business or personal colour stripe.
		AccountFilter filter = AccountFilter.getInstance(context);
		boolean nofilter = true;
		if (filter != null) {
			if (filter.getSelectedAccounts().size() != 0
					|| filter.getSelectedLabels().size() != 0) {
				nofilter = false;
			} else {
				nofilter = true;
			}
		}

		// The credit card is hidden when no credit accounts exist, and its label and total are
		// then left as they were.
		if (localCreditAccountList.size() == 0) {
			creditAccountListLayout.setVisibility(View.GONE);
			creditAccountListCardView.setVisibility(View.GONE);
		} else {
			creditAccountListLayout.setVisibility(View.VISIBLE);
			creditAccountListCardView.setVisibility(View.VISIBLE);
		}
		// index numbers the bank rows and then keeps counting through orphan debit-card rows. Only
		// the first row of the card (index 0) has its top border hidden.
		int index = 0;
		// add all bank accounts
		for (UserAccount account : localDebitAccountList) {
			View item = createAccountView(index, account, nofilter,
					localBankDebitCardsMap);

			debitAccountListContainer.addView(item);
			index++;
		}

		// add all debit cards - check if bank is available for each card
		for (List<UserAccount> debitCardList : localBankDebitCardsMap.values()) {
			// Only debit cards without a parent become rows of their own, and only when no bank
			// account has the same bank name, compared case-insensitively with a null name treated
			// as empty. For example, an unlinked card for "Axis" is skipped when an "axis" bank
			// account exists, because it is already listed under that account's linked cards.
			for (UserAccount debitCard : debitCardList) {
				if (debitCard.getParentAccountId() == null) {
					boolean parentFound = false;

					for (UserAccount tmpDebitAccount : localDebitAccountList) {
						String tmpBankName = tmpDebitAccount.getBankName();
						if (tmpBankName == null) {
							tmpBankName = "";
						}
						if (tmpBankName.equalsIgnoreCase(debitCard
								.getBankName())) {
							parentFound = true;
						}
					}
					if (!parentFound) {
						View item = createAccountView(index, debitCard, nofilter,
								localBankDebitCardsMap);
						index++;
						debitAccountListContainer.addView(item);
					}
				}
			}
		}
		// index counts bank accounts plus orphan debit cards, so a screen holding only an orphan
		// card still shows the bank card.
		if (index == 0) {
			debitAccountListLayout.setVisibility(View.GONE);
			debitAccountListCardView.setVisibility(View.GONE);
		} else {
			debitAccountListLayout.setVisibility(View.VISIBLE);
			debitAccountListCardView.setVisibility(View.VISIBLE);
		}
		int creditIndex = 0;
		for (UserAccount account : localCreditAccountList) {
			View item = createAccountView(creditIndex, account, nofilter,
					localBankDebitCardsMap);
			creditAccountListContainer.addView(item);
			creditIndex++;
		}
		// The label is set only when there are credit rows. The total uses the absolute value of
		// the summed estimates, so -22000 shows as 22,000.
		if (creditIndex > 0) {
			if (creditIndex == 1) {
				creditAccountLabelTV.setText("Credit Card");
			} else {
				creditAccountLabelTV.setText("Credit Cards");
			}
		}
		NumberFormat format = Utils.getCurrencyFormatNoDecimals();
		totalAmtCreditAccountsTV.setText(format.format(Math
				.abs(totalAmtCreditAccounts)));

		int userIndex = 0;
		double userTotal = 0.0;
		// User rows are built only for accounts with a last-reported date, and those without one
		// are skipped before any view is made. Their balances go into userTotal as well as into
		// netAmount through createAccountView.
		for (UserAccount account : localUserAccountList) {
			Date latestDate = (account.getDateLastReported() != null) ? account
					.getDateLastReported() : null;
			if (latestDate == null) {
				continue;
			}

			Date latest = DateUtils.addDays(latestDate, -(3));
			if (latestDate.getTime() >= latest.getTime()) {
				View item = createAccountView(userIndex, account, nofilter,
						localBankDebitCardsMap);
				userTotal += account.getCurrentBalance();
				userIndex++;
				userAccountListContainer.addView(item);
			}
		}

		// A positive user total is shown in the credit colour. A negative total is shown as its
		// magnitude with the view's existing colour, and exactly zero hides the total.
		if (userTotal != 0.0){
			userTxnsTotal.setVisibility(View.VISIBLE);
			if (userTotal > 0.0) {
				userTxnsTotal.setText(Utils.getCurrencyFormatNoDecimals()
						.format(userTotal));
				userTxnsTotal.setTextColor(getResources().getColor(
						R.color.credit_color));
			} else {
				userTxnsTotal.setText(Utils.getCurrencyFormatNoDecimals()
						.format(userTotal * -1.0));
			}
		} else {
			userTxnsTotal.setVisibility(View.GONE);
		}

		// The label is singular only for exactly one row, orphan debit cards included. The bank
		// total sums only rows of type "bank".
		if (index > 0) {
			if (index == 1) {
				bankAccountLabelTV.setText("Bank Account");
			} else {
				bankAccountLabelTV.setText("Bank Accounts");
			}
		}
		totalAmtBankAccountsTV.setText(format.format(totalAmtBankAccounts));


		// The user card is shown only when at least one user row was built and split is enabled.
		// With split disabled, its visibility is left as it was.
		if (userIndex == 0) {
			userAccountListCardView.setVisibility(View.GONE);
		} else if(!AppConfig.splitDisabled){
			userAccountListCardView.setVisibility(View.VISIBLE);
		}

		// The link hint appears only on a first load, and only when at least one debit card has no
		// parent. Each such card is logged.
		if (showLinkDebitCardsMsg) {
			int debitCardCount = 0;
			for (List<UserAccount> debitCardList : localBankDebitCardsMap
					.values()) {
				for (UserAccount debitAccount : debitCardList) {
					if (debitAccount.getParentAccountId() == null) {
						Log.i(TAG, "found unlinked debit card: "
								+ debitAccount);
						debitCardCount++;
					}
				}
			}

			if (debitCardCount > 0) {
				topMsgText.setText(R.string.link_debit_cards_msg);
				topMsgText.setVisibility(View.VISIBLE);
			} else {
				topMsgText.setVisibility(View.GONE);
			}
		} else {
			topMsgText.setVisibility(View.GONE);
		}

		// With no bank, orphan-card or credit rows, the empty-screen message replaces whatever the
		// hint block set, even when user rows exist.
		if ((index + creditIndex) == 0) {
			topMsgText.setText(R.string.empty_screen_msg_no_accounts);
			topMsgText.setVisibility(View.VISIBLE);
		}
		
		// Called after all rows are built, because netAmount is accumulated inside
		// createAccountView.
		setCurrentBalance();

		selectedPeriodText.setText(dateFormat.format(new Date()));
		refreshFilterLabel();

		if (showSplitAccounts){
			sharedTxnFocusView.requestFocus();
		}

		// Looked up after every render, so fillUpTutorialScreens finds the button without its own
		// lookup in most cases.
		fabAdd = (FloatingActionButton)findViewById(R.id.add_button);
	}

	/**
	 * Hands the bank id and account id to BalanceRefreshTask. Its result arrives later through the
	 * smsSentReceiver broadcast, which re-renders the list.
	 */
	final void requestRefreshBalance(Bank bank, UserAccount account) {
		new BalanceRefreshTask(this).execute(new String[] { bank.getId(),
				account.getId() });
	}

	/**
	 * Same as requestRefreshBalance but uses the credit-card task.
	 */
	final void requestRefreshCCBalance(Bank bank, UserAccount account) {
		new CcBalanceRefreshTask(this).execute(new String[] { bank.getId(),
				account.getId() });
	}

	/**
	 * Asks for confirmation before linking. The checkbox is already checked by the click, so
	 * cancelling unchecks it again. On OK the card's parent is set to the bank account, its
	 * delinked flag is cleared and it is saved. When the card was updated more recently than the
	 * bank account, the card's balance, last reported balance and both dates are copied to the
	 * bank account, which is saved as well. The change is then synced by EditAccountTask.
	 */
	final void linkDebitCard(final CheckBox linkCheckbox, final UserAccount debitCard,
			final UserAccount bankAccount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AllAccountDetailsActivity.this);
		builder.setMessage(R.string.link_debitcard_msg).setTitle(
				R.string.link_debitcard_title);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Without a connection the method returns, and the checkbox keeps its
						// checked state with nothing saved.
						ConnectionSource con = getConnection();

						if (con == null) {
							return;
						}

						try {
							UserAccountDao accountDao = DaoFactory
									.getUserAccountDao(con);
							debitCard.setParentAccountId(bankAccount.getId());
                            debitCard.setUserDelinkedDC(false);
							accountDao.update(debitCard);
							// copy balance and last reported balance if they are latest
							if (DateUtils.isAfter(debitCard.getDateCurrentUpdated(), bankAccount.getDateCurrentUpdated())) {
								bankAccount.setCurrentBalance(debitCard.getCurrentBalance());
								bankAccount.setLastReportedBalance(debitCard.getLastReportedBalance());
								bankAccount.setDateCurrentUpdated(debitCard.getDateCurrentUpdated());
								bankAccount.setDateLastReported(debitCard.getDateLastReported());
								accountDao.update(bankAccount);
							}

							// The checkbox is disabled and a non-cancelable progress dialog blocks
							// the screen until EditAccountTask reports completion.
							linkCheckbox.setEnabled(false);
							final ProgressDialog progressDialog = new ProgressDialog(AllAccountDetailsActivity.this);
							progressDialog.setIndeterminate(true);
							progressDialog.setCancelable(false);
							progressDialog.setTitle("Syncing account changes ...");
							progressDialog.show();
							final EditAccountTask task = new EditAccountTask(AllAccountDetailsActivity.this, debitCard, 
									false,null, false, null, true,null,  null, false);

							// On completion, a one-second delay passes before the checkbox is
							// re-enabled and re-checked, the dialog is closed and the list is
							// rebuilt. The Handler is created on the thread that runs the
							// listener.
							task.setOnCompleteListener(new OnCompleteListener() {

								@Override
								public void execute() {
									// refresh view again
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											linkCheckbox.setEnabled(true);
											linkCheckbox.setChecked(true);
											progressDialog.dismiss();
											initializeView();
										}
									}, 1000);
								}});
							task.execute();
						} catch (Exception e) {
							Log.e(TAG, "error linking accounts: "
									+ debitCard.getId() + " --> "
									+ bankAccount.getId(), e);
						}
					}
				});

		// The click has already toggled the box, so cancel restores the unchecked state.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						if (dialog != null) {
							dialog.dismiss();
						}
						linkCheckbox.setChecked(false);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Mirror of linkDebitCard. On OK the card's parent is cleared and its delinked flag set, the
	 * change is saved and the list is rebuilt at once, with no sync task and no balance copy.
	 * Cancel puts the check back, because the click had removed it.
	 */
	final void unlinkDebitCard(final CheckBox linkCheckbox,
			final UserAccount debitCard, final UserAccount bankAccount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AllAccountDetailsActivity.this);
		builder.setMessage(R.string.unlink_debitcard_msg).setTitle(
				R.string.unlink_debitcard_title);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (dialog != null) {
							dialog.dismiss();
						}

						ConnectionSource con = getConnection();

						if (con == null) {
							return;
						}

						try {
							UserAccountDao accountDao = DaoFactory
									.getUserAccountDao(con);
							// Once the parent is cleared, the next render lists the card unchecked
							// under the bank row, or as an orphan row when no bank account has its
							// bank name.
							debitCard.setParentAccountId(null);
                            debitCard.setUserDelinkedDC(true);
							accountDao.update(debitCard);

							linkCheckbox.setChecked(false);
                            initializeView();
						} catch (Exception e) {
							Log.e(TAG, "error unlinking accounts: "
									+ debitCard.getId() + " --> "
									+ bankAccount.getId(), e);
						}
					}
				});

		// The click has already cleared the box, so cancel restores the check.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						if (dialog != null) {
							dialog.dismiss();
						}
						linkCheckbox.setChecked(true);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Turns the result code of the balance-check SMS into a toast message, then re-renders so rows
	 * waiting on a refresh update their spinner or button.
	 */
	BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			String result = "";
			// When the intent has no "result_code" extra, or carries a code with no case below,
			// result keeps its initial value and the toast shows that.
			int resultCode = -19870607;

			if (arg1.hasExtra("result_code")) {
				resultCode = arg1.getIntExtra("result_code", -19870607);
			}

			switch (resultCode) {
			case Activity.RESULT_OK:
				result = "SMS sent! Wait to receive updated a/c balance";
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				result = "Failed to send SMS. Please try again later.";
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				result = "Failed to send SMS. No service";
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				result = "Failed to send SMS. Please try again later.";
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				result = "Failed to send SMS. No connectivity.";
				break;
			case -1001:
				result = "Something went wrong. Please try again later.";
				break;
			}

			// The re-render runs before the toast, whatever the result code.
			initializeView();

			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * Inflates one account row, fills it, and wires its actions. The caller passes index as the
	 * row's position in its card and nofilter from the current filter state. The method also adds
	 * the row's balance to netAmount and to the matching card total, so calling it outside
	 * initializeView would count balances twice.
	 */
	private View createAccountView(int index, final UserAccount account,
			boolean nofilter, HashMap<String,List<UserAccount>> bankDebitCardsMap) {

		// Only active in tester mode. For credit cards the dummy debit is also added to the
		// outstanding amount, the balance is set to minus that outstanding amount, and the updated
		// date is set to now, so the estimate path below runs with known numbers.
		if (AllAccountDetailsActivity.this.USE_DUMMY_AMOUNTS) {
			account.setAdjustedCredit(DUMMY_CREDIT);
			account.setAdjustedDebit(DUMMY_DEBIT);
			if ("credit-card".equalsIgnoreCase(account.getType())) {
				account.setCurrentOutstanding(account.getCurrentOutstanding() + DUMMY_DEBIT);
				account.setCurrentBalance(-1 * account.getCurrentOutstanding());
				account.setDateCurrentUpdated(new Date());
			}
		}

		View item = getLayoutInflater().inflate(R.layout.account_item, null,
				false);

		// The first row of each card has no top border, since the card's header already separates
		// it.
		if (index == 0) {
			//No top border for first line item
			View borderTop = item.findViewById(R.id.border_top);
			borderTop.setVisibility(View.GONE);
		}

		final View showTypeIndicatorView = item
				.findViewById(R.id.account_label_indicator);

		final ImageView accIconImgView = (ImageView) item
				.findViewById(R.id.account_icon);

		final ImageView editBalContainer = (ImageView) item
				.findViewById(R.id.balanceEditIcon);

		final TextView bankName = (TextView) item
				.findViewById(R.id.bank_name);

		final TextView accountId = (TextView) item
				.findViewById(R.id.account_name);
		final TextView accBalance = (TextView) item
				.findViewById(R.id.current_balance);

		final EditText accBalEdit = (EditText) item
				.findViewById(R.id.current_balance_edit);

		final ImageView accRefreshBal = (ImageView) item
				.findViewById(R.id.refresh_balance_btn);
		final View accEditBalBtn = item.findViewById(R.id.edit_balance_btn);


		final ProgressBar balLoadingProgress = (ProgressBar) item.findViewById(R.id.syncing_progress_bar);

		final TextView availCreditLbl = (TextView) item
				.findViewById(R.id.available_credit_label);
		final TextView availCredit = (TextView) item
				.findViewById(R.id.available_credit);
		final TextView currentBalanceDate = (TextView) item
				.findViewById(R.id.balance_date);
		final TextView currentBalanceDateLabel = (TextView) item
				.findViewById(R.id.balance_date_label);

		final TextView showAdjustedAmount = (TextView) item
				.findViewById(R.id.last_account_status);

		final TextView owedToMELabel = (TextView) item
				.findViewById(R.id.owedToMELabel);

		final View accountLayout = item
				.findViewById(R.id.account_item_container);

		final View linkedCardsLayout = (View) item
				.findViewById(R.id.linked_cards_layout);
		final LinearLayout linkedCardsContainer = (LinearLayout) item
				.findViewById(R.id.linked_cards_container);

		// The bank is looked up by bank name in the cached master data and may be null. A null
		// bank skips the SMS refresh controls.
		final Bank bank = MasterDataCache.getInstance(this).getBanks().get(account.getBankName());

		String accountType = account.getType();
		final String accId = account.getId();

		if ("user".equals(account.getType())) {
			editBalContainer.setVisibility(View.GONE);
		}

		// User rows open the split transactions for that account id. Every other type opens the
		// account transaction list filtered by the id.
		accountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("user".equalsIgnoreCase(account.getType())) {
					Intent intent = new Intent(
							AllAccountDetailsActivity.this,
							SplitAccountTransactionsActivity.class);
					intent.putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", accId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							AllAccountDetailsActivity.this,
							AccountTransactionsActivity.class);
					intent.putExtra("viewType", "account");
					intent.putExtra("filter", accId);
					startActivity(intent);
				}
			}
		});

		setBankIcon(accIconImgView, account);

		// A non-empty nickname takes precedence over the bank-derived display name.
		if (StringUtils.isNotEmpty(account.getNickname())) {
			bankName.setText(account.getNickname());
		} else {
			bankName.setText(account.getDisplayName(bank));
		}

		// The colour stripe appears only while a filter is active. The "business" label gets the
		// business colour, and any other label, empty included, gets the personal colour.
		if (!nofilter) {
			showTypeIndicatorView.setVisibility(View.VISIBLE);
			String label = account.getSystemLabel();
			if (StringUtils.isNotEmpty(label)
					&& label.equalsIgnoreCase("business")) {
				showTypeIndicatorView
						.setBackgroundColor(getResources()
								.getColor(R.color.label_business_color));
			} else {
				showTypeIndicatorView
						.setBackgroundColor(getResources()
								.getColor(R.color.label_personal_color));
			}
		} else {
			showTypeIndicatorView.setVisibility(View.GONE);
		}

		// Non-user rows show the display id after a masked prefix, while user rows show it as is
		// with the owed label shown.
		if (!"user".equals(accountType)) {
			accountId.setText(new StringBuilder().append("A/c - xxxx")
					.append(account.getDisplayAccountId()).toString());
			owedToMELabel.setVisibility(View.GONE);
		} else {
			accountId.setText(account.getDisplayAccountId());
			owedToMELabel.setVisibility(View.VISIBLE);
		}


        // For credit cards the estimate is currentBalance - adjustedDebit + adjustedCredit. For
        // example, a balance of -20000 with adjustedDebit 3000 and adjustedCredit 1000 gives
        // -22000, shown as 22,000 in the debit colour. Other types add the credit and subtract the
        // debit the same way, but only when either adjustment is non-zero.
        double currentBalance = account.getCurrentBalance();
        double currentOutstanding = account.getCurrentOutstanding();
        double balance;
        if ("credit-card".equalsIgnoreCase(account.getType())) {
            double adjustedDebit = account.getAdjustedDebit();
            double adjustedCredit = account.getAdjustedCredit();

			balance = currentBalance - adjustedDebit + adjustedCredit;

            totalAmtCreditAccounts += balance;

			// When any adjustment exists, the row is labelled as an estimate and the last reported
			// outstanding amount is shown with its date. Otherwise only the "On:" date is shown,
			// and nothing when that date is null.
			if (account.getAdjustedCredit() != 0
					|| account.getAdjustedDebit() != 0) {
				currentBalanceDateLabel.setText("Estimated O/S");
				String sBalance = "Last Reported";
				if (account.getDateCurrentUpdated() != null) {
					sBalance += " ("
							+ datetimeFormat.format(account
                            .getDateCurrentUpdated()) + ")";
				}
				showAdjustedAmount
						.setText(sBalance
								+ ": "
								+ Utils.getCurrencyFormatNoDecimals()
										.format(currentOutstanding));
				showAdjustedAmount.setVisibility(View.VISIBLE);
				currentBalanceDateLabel.setVisibility(View.VISIBLE);
				currentBalanceDate.setVisibility(View.GONE);
			} else {
				if (account.getDateCurrentUpdated() != null) {
					currentBalanceDateLabel.setText("On: ");
					currentBalanceDateLabel.setVisibility(View.VISIBLE);
					currentBalanceDate.setVisibility(View.VISIBLE);
					currentBalanceDate.setText(datetimeFormat
							.format(account.getDateCurrentUpdated()));
				} else {
					currentBalanceDateLabel.setVisibility(View.GONE);
					currentBalanceDate.setVisibility(View.GONE);
				}
				showAdjustedAmount.setVisibility(View.GONE);
			}
			// An estimate of exactly zero is shown as balance-not-available, with the dates and
			// available credit hidden. It still adds zero to the totals.
			if (balance == 0.0) {
				accBalance.setText(getString(R.string.balance_not_available));
				accBalance.setTextColor(getResources().getColor(
						R.color.debit_color));
				currentBalanceDateLabel.setVisibility(View.GONE);
				currentBalanceDate.setVisibility(View.GONE);
				showAdjustedAmount.setVisibility(View.GONE);
				availCreditLbl.setVisibility(View.GONE);
				availCredit.setVisibility(View.GONE);

			} else {
				if (balance > 0) {
					accBalance.setText(Utils.getCurrencyFormatNoDecimals()
							.format(balance));
					accBalance.setTextColor(getResources().getColor(
							R.color.credit_color));
				} else {
					accBalance.setText(Utils.getCurrencyFormatNoDecimals()
							.format(balance * -1));
					accBalance.setTextColor(getResources().getColor(
							R.color.debit_color));
				}
				// Available credit gets the same adjustments as the balance. It is shown only when
				// a positive limit exists and the result is non-zero, with a negative value shown
				// as its magnitude in the debit colour.
				double creditLimit = account.getCurrentTotalLimit();
				double availableCreditAmt = account.getCurrentAvailable()
						- account.getAdjustedDebit() + account.getAdjustedCredit();
				if (creditLimit > 0 && availableCreditAmt != 0.0) {
					availCredit.setVisibility(View.VISIBLE);
					availCreditLbl.setVisibility(View.VISIBLE);
					
					if (availableCreditAmt > 0) {
						availCredit.setText(Utils
								.getCurrencyFormatNoDecimals().format(
										availableCreditAmt));
						availCredit.setTextColor(getResources().getColor(
								R.color.credit_color));           
					} else {
						availCredit.setText(Utils
								.getCurrencyFormatNoDecimals().format(
										availableCreditAmt * -1));
						availCredit.setTextColor(getResources().getColor(
								R.color.debit_color));           
					}
				} else {
					availCredit.setVisibility(View.GONE);
					availCreditLbl.setVisibility(View.GONE);
				}
			}
		} else {
            double adjustedDebit = account.getAdjustedDebit();
            double adjustedCredit = account.getAdjustedCredit();

            // With adjustments, the line reads "Last Reported (date): amount" using the magnitude
            // of the stored balance. A stored balance of zero blanks the line entirely.
            if (adjustedCredit != 0
				|| adjustedDebit != 0) {
				currentBalanceDateLabel.setText("Estimated Balance");
				String sBalance = "Last Reported";
				if (account.getDateCurrentUpdated() != null) {
					sBalance += " ("
							+ datetimeFormat.format(account
                            .getDateCurrentUpdated()) + ")";
				}
				if (currentBalance > 0) {
					sBalance += ": " + Utils.getCurrencyFormatNoDecimals().format(currentBalance);
                } else if (currentBalance < 0) {
					sBalance += ": " + Utils.getCurrencyFormatNoDecimals().format(currentBalance*-1);
				} else {
					sBalance = "";
				}
				showAdjustedAmount.setText(sBalance);
				showAdjustedAmount.setVisibility(View.VISIBLE);
				currentBalanceDateLabel.setVisibility(View.VISIBLE);
				currentBalanceDate.setVisibility(View.GONE);
                
                balance = currentBalance + adjustedCredit - adjustedDebit;
            } else {
				if (account.getDateCurrentUpdated() != null) {
					currentBalanceDateLabel.setText("On: ");
					currentBalanceDateLabel.setVisibility(View.VISIBLE);
					currentBalanceDate.setVisibility(View.VISIBLE);
					currentBalanceDate.setText(datetimeFormat
							.format(account.getDateCurrentUpdated()));
				} else {
					currentBalanceDateLabel.setVisibility(View.GONE);
					currentBalanceDate.setVisibility(View.GONE);
				}
                balance = currentBalance;
                showAdjustedAmount.setVisibility(View.GONE);
			}
			
			// The sign test uses the balance truncated to an int, so any amount between -1 and 1
			// counts as zero. For example, 0.4 shows "Settled" on a user row or
			// balance-not-available on a bank row, yet 0.4 is still added to the totals.
			int bal = (int) balance;
			
			if (bal < 0) {
				
				accBalance.setTextColor(getResources().getColor(
						R.color.debit_color));					
				accBalance.setText(Utils.getCurrencyFormatNoDecimals()
						.format(balance * -1));
				
				if ("user".equals(account.getType())) {
					owedToMELabel.setText("You owe");
					owedToMELabel
						.setTextColor(getResources().getColor(
							R.color.debit_color));
				}
				
			} else if(bal > 0) {
				accBalance.setTextColor(getResources().getColor(
						R.color.credit_color));
				accBalance.setText(Utils.getCurrencyFormatNoDecimals()
						.format(balance));
				if ("user".equals(account.getType())) {
					owedToMELabel.setText("Owed to you");
					owedToMELabel
						.setTextColor(getResources().getColor(
								R.color.credit_color));
				}
			} else {
				if ("user".equals(account.getType())) {
					accBalance.setText("Settled");
					accBalance.setTextColor(getResources().getColor(
							R.color.branevex_accent_color));
					owedToMELabel.setVisibility(View.GONE);
				} else {
					accBalance
							.setText(getString(R.string.balance_not_available));
					accBalance.setTextColor(getResources().getColor(
							R.color.debit_color));
				}
				showAdjustedAmount.setVisibility(View.GONE);
				currentBalanceDate.setVisibility(View.GONE);
				currentBalanceDateLabel.setVisibility(View.GONE);

			}

			availCredit.setVisibility(View.GONE);
			availCreditLbl.setVisibility(View.GONE);

			// Only "bank" rows count toward the bank card total. Orphan debit-card rows and user
			// rows add only to netAmount.
			if ("bank".equalsIgnoreCase(account.getType())) {
				totalAmtBankAccounts += balance;
			}
		}

		// Every row type adds its displayed estimate to the net amount, including credit cards
		// with their negative balances.
		netAmount += balance;

		// The inline editor always starts hidden and appears only when the edit button is pressed.
		accBalEdit.setVisibility(View.GONE); 

		// User rows get no edit handler, since their balance comes from split data.
		if (!"user".equals(account.getType())) {
			accEditBalBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accBalance.setVisibility(View.GONE);

					// The editor is pre-filled with the estimated balance, or 0.0 when the stored
					// balance is zero. For credit cards the value is negated so the outstanding
					// amount appears positive, for example -22000 becomes 22000.0.
					double balanceAmt = 0.0;
					if (account.getCurrentBalance() != 0.0) {
						balanceAmt = account.getCurrentBalance()
								- account.getAdjustedDebit()
								+ account.getAdjustedCredit();
					}
					if ("credit-card".equals(account.getType())) {
						balanceAmt = balanceAmt * -1;
					}
					accBalEdit.setText(balanceAmt + "");
					accBalEdit.setVisibility(View.VISIBLE);
					accBalEdit.requestFocus();

					// scroll so that the balance editor is centred in the scroll view
					new Thread(new Runnable() {
						@Override
						public void run() {
							int offset = 0;
							// Adds up each ancestor's top offset until reaching the scroll view,
							// which gives the editor's position inside the scroll content. After a
							// 500 ms delay it scrolls to the editor's midpoint, giving the
							// keyboard time to open. The loop expects accountsScrollView to be an
							// ancestor of the row.
							for (View parent = (View) accBalEdit.getParent(); !parent
									.equals(accountsScrollView); parent = (View) parent.getParent()) {
								offset += parent.getTop();
							}
							final int topInScrollView = accBalEdit.getTop() + offset;
							final int bottomInScrollView = accBalEdit.getBottom() + offset;
							accountsScrollView.postDelayed(new Runnable() {
								@Override
								public void run() {
									accountsScrollView.smoothScrollTo(0,
											(topInScrollView + bottomInScrollView) / 2);
								}
							}, 500);
						}
					}).start();
				}
			});
		}

		// Handles the keyboard action key. Input that is empty, not a number or equal to zero
		// shows a toast, returns false and keeps the editor open. A valid amount replaces the
		// stored balance, clears both adjustments, stamps the update time, updates the net total
		// and saves in the background.
		accBalEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				String amount = accBalEdit.getText().toString();
				// The empty catch leaves 0.0, so "abc" is rejected the same way as an entered
				// zero.
				double balance = 0.0;
				try {
					balance = Double.parseDouble(amount);
				} catch (Exception e) {
				}
				if (balance == 0.0) {
					Toast.makeText(AllAccountDetailsActivity.this,
							"Please enter a valid balance amount",
							Toast.LENGTH_LONG).show();
					return false;
				} else {

					accBalance.setVisibility(View.VISIBLE);
					accBalance.setText(Utils
                        .getCurrencyFormatNoDecimals().format(balance));

					accBalEdit.setVisibility(View.GONE);

					// The summary is patched in place: the old estimated balance is taken out here
					// and the new one added after saving, without rebuilding every row.
					netAmount -= account.getCurrentBalance() + account.getAdjustedCredit() - account.getAdjustedDebit();

					// For credit cards the entered number is taken as the outstanding amount. It
					// is stored as the outstanding value and negated into the balance, so entering
					// 12000 stores a balance of -12000.
					account.setCurrentBalance(balance);

					if ("credit-card".equals(account.getType())) {
						account.setCurrentOutstanding(balance);
						balance = balance * -1;
						account.setCurrentBalance(balance);

						// Available credit is rebuilt from the new balance and the limit. For
						// example, a limit of 50000 and a balance of -12000 give 38000, which is
						// stored and shown in the credit colour.
						double creditLimit = account.getCurrentTotalLimit();
						double availableCreditAmt = balance + creditLimit;

						if (creditLimit > 0 && availableCreditAmt != 0.0) {
							availCredit.setVisibility(View.VISIBLE);
							availCreditLbl.setVisibility(View.VISIBLE);

							account.setCurrentAvailable(availableCreditAmt);

							if (availableCreditAmt > 0) {
								availCredit.setText(Utils
										.getCurrencyFormatNoDecimals().format(
												availableCreditAmt));
								availCredit.setTextColor(getResources()
										.getColor(R.color.credit_color));
							} else {
								availCredit.setText(Utils
										.getCurrencyFormatNoDecimals().format(
												availableCreditAmt * -1));
								availCredit.setTextColor(getResources()
										.getColor(R.color.debit_color));
							}
						} else {
							availCredit.setVisibility(View.GONE);
							availCreditLbl.setVisibility(View.GONE);
						}
					}

					if (balance > 0) {
						accBalance.setText(Utils
								.getCurrencyFormatNoDecimals().format(
										balance));
						accBalance.setTextColor(getResources().getColor(
								R.color.credit_color));
					} else {
						accBalance.setText(Utils
                            .getCurrencyFormatNoDecimals().format(
                            balance * -1));
						accBalance.setTextColor(getResources().getColor(
								R.color.debit_color));
					}

					// The adjustments are cleared because the entered figure already includes
					// them. The row's next estimate therefore equals the new balance.
					account.setDateCurrentUpdated(new Date());
					account.setAdjustedCredit(0.0);
					account.setAdjustedDebit(0.0);

					// Adds the new balance, which is already negated for credit cards, back into
					// the net amount. The card totals are not patched and stay stale until the
					// next full render.
					netAmount += account.getCurrentBalance();
					AllAccountDetailsActivity.this.setCurrentBalance();

					// The save runs off the main thread and writes the same UserAccount object the
					// row holds.
					new SaveBalanceTask().execute(account);

                    Bundle b = new Bundle();
                    b.putString("Action", "Done");
                    if ("credit-card".equalsIgnoreCase(account.getType())) {
                        logEvent("Credit card Outstanding Edit", b);
                    } else {
                        logEvent("Bank Account Balance Edit", b);
                    }
                }
                return true;
            }
        });

		// Gaining focus logs the touch and forces the keyboard open. Losing focus hides the
		// keyboard and drops any unsaved input by restoring the balance text.
		accBalEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                final boolean hasFocus) {
                if (hasFocus) {
                    if ("credit-card".equalsIgnoreCase(account.getType())) {
                        logEvent("Touch Credit card Outstanding Edit");
                    } else {
                        logEvent("Touch Bank Account Balance Edit");
                    }
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(
                        v,
                        InputMethodManager.SHOW_FORCED);
                } else {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
					accBalance.setVisibility(View.VISIBLE);
					accBalEdit.setVisibility(View.GONE);
                }
            }
        });

		// The refresh button and spinner start hidden, and only the SMS eligibility checks below
		// reveal one of them.
		accRefreshBal.setVisibility(View.GONE);
		balLoadingProgress.setVisibility(View.GONE);
		boolean linkedCardsFlag = false;
		// For a bank row, each card in its bank group is listed unchecked when it has no parent,
		// or checked when its parent is this account, compared case-insensitively. Cards linked to
		// another account are skipped. validlinkedCardCount is used as each card's index, so only
		// the first card listed hides its separator.
		if ("bank".equalsIgnoreCase(account.getType())) {

			List<UserAccount> debitCardsList = bankDebitCardsMap.get(account.getBankId());

			int validlinkedCardCount = 0;
			if (debitCardsList != null) {                        
				for (final UserAccount card : debitCardsList) {
					if (StringUtils.isEmpty(card.getParentAccountId())) {
						final View cardView = addLinkedCard(account, card, false,
								validlinkedCardCount);
						linkedCardsContainer.addView(cardView);

						validlinkedCardCount++;
					}  else if (StringUtils.isNotEmpty(card.getParentAccountId()) && card.getParentAccountId().equalsIgnoreCase(account.getId())) {
						final View cardView = addLinkedCard(account, card, true,
								validlinkedCardCount);
						linkedCardsContainer.addView(cardView);
						
						validlinkedCardCount++;
					} 
					
				}
			}
			
			if (validlinkedCardCount > 0) {
				linkedCardsFlag = true;
			} else {
				linkedCardsFlag = false;
			}

			// The SMS refresh is offered only when the bank has a primary SMS contact, a short
			// contact or an enquiry number, and either an enquiry number or a BALANCE template
			// that is unrestricted or used by a tester.
			if (bank != null && (StringUtils.isNotEmpty(bank.getPrimarySmsContact()) || StringUtils.isNotEmpty(bank.getPrimarySmsContactShort()) || StringUtils.isNotEmpty(bank.getBalanceEnquiryNumber()))) {

				final BankSmsTemplate BSTTemplate = bank
						.getSmsTemplate("BALANCE");

				if (StringUtils.isNotEmpty(bank
						.getBalanceEnquiryNumber())
						|| (BSTTemplate != null && (!BSTTemplate
								.isRestricted() || Utils.isWhizTester(getCurrentUser()
								.getEmail())))) {
					// Stored time of the last confirmed SMS request for this display id,
					// defaulting to 0. With the default, the update-time test below can never be
					// negative, so the refresh button is shown.
					final long userLastOkedFortAnSyncForThisAccountID = Utils
							.getLong(this,
									new StringBuilder()
											.append("SBC_")
											.append(account
													.getDisplayAccountId())
											.append("_OK_PRESSED").toString(),
									0L);
					final long currentTime = System.currentTimeMillis();

					long latestUpdateOnAccountTime = 0;
					if (account.getDateCurrentUpdated() != null) {
						latestUpdateOnAccountTime = account
								.getDateCurrentUpdated().getTime();
					}

					// A spinner replaces the button while a request is pending. That is the case
					// when the account was last updated before the request time and the request is
					// under five minutes old. For example, an update at 10:00, a request at 10:10
					// and the current time 10:12 show the spinner, while 10:16 shows the button
					// again.
					if (latestUpdateOnAccountTime
							- userLastOkedFortAnSyncForThisAccountID < 0
							&& currentTime
									- userLastOkedFortAnSyncForThisAccountID < FIVE_MINUTES) {

						balLoadingProgress.setVisibility(View.VISIBLE);
					} else {

						accRefreshBal.setVisibility(View.VISIBLE);

						accRefreshBal
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AllAccountDetailsActivity.this.requestRefreshBalance(
												bank, account);
									}
								});
					}
				}
			}

		} else if ("credit-card".equalsIgnoreCase(account.getType()) && bank != null 
				&& (StringUtils.isNotEmpty(bank.getCcPrimarySmsContact()) || StringUtils.isNotEmpty(bank.getCcPrimarySmsContactShort()) || StringUtils.isNotEmpty(bank
						.getCcBalEnquiryNumber()))) 
		{
			// Credit-card version of the same checks, using the CC contacts, CC enquiry number,
			// the CC_BALANCE template and the credit-card refresh task. It reads the same stored
			// request time for the display id.
			final BankSmsTemplate BSTTemplate = bank
				.getSmsTemplate("CC_BALANCE");

				if (StringUtils.isNotEmpty(bank
						.getCcBalEnquiryNumber())
						|| (BSTTemplate != null && (!BSTTemplate
								.isRestricted() || Utils.isWhizTester(getCurrentUser()
								.getEmail())))) {

					final long userLastOkedFortAnSyncForThisAccountID = Utils
							.getLong(this,
									new StringBuilder()
											.append("SBC_")
											.append(account
													.getDisplayAccountId())
											.append("_OK_PRESSED").toString(),
									0L);
					final long currentTime = System.currentTimeMillis();

					long latestUpdateOnAccountTime = 0;
					if (account.getDateCurrentUpdated() != null) {
						latestUpdateOnAccountTime = account
								.getDateCurrentUpdated().getTime();
					}

					if (latestUpdateOnAccountTime
							- userLastOkedFortAnSyncForThisAccountID < 0
							&& currentTime
									- userLastOkedFortAnSyncForThisAccountID < FIVE_MINUTES) {

						balLoadingProgress.setVisibility(View.VISIBLE);
					} else {

						accRefreshBal.setVisibility(View.VISIBLE);

						accRefreshBal
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AllAccountDetailsActivity.this.requestRefreshCCBalance(
												bank, account);
	                                    logEvent("Credit Card Refresh");
									}
								});
					}
				}
		}

		// The linked-card section shows only when the checkbox preference is on and this bank row
		// listed at least one card. Other row types always have the flag false.
		if (showLinkedDebitCards && linkedCardsFlag) {
			linkedCardsLayout.setVisibility(View.VISIBLE);
		} else {
			linkedCardsLayout.setVisibility(View.GONE);
		}

		return item;
	}

	/**
	 * Builds one card line under a bank row, showing the card's type label and display id. The
	 * checkbox starts in the given linked state. A click opens the link or unlink confirmation
	 * depending on the state the click has just produced.
	 */
	private View addLinkedCard(final UserAccount account,
							   final UserAccount linkedCard, boolean linked, int index) {
		View item = getLayoutInflater().inflate(R.layout.account_item_card, null,
				false);
		View top_separator = item.findViewById(R.id.top_separator);
		if(index == 0){
			top_separator.setVisibility(View.GONE);
		} else {
			top_separator.setVisibility(View.VISIBLE);
		}
		TextView accountId = (TextView) item.findViewById(R.id.account_id);

		accountId.setText(Utils.getDisplayStr(linkedCard.getType(), "Unknown")
				+ " - " + linkedCard.getDisplayAccountId());

		final CheckBox linkCheckbox = (CheckBox) item.findViewById(R.id.link_checkbox);

		linkCheckbox.setChecked(linked);
		linkCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (linkCheckbox.isChecked()) {
					linkDebitCard(linkCheckbox, linkedCard, account);
				} else {
					unlinkDebitCard(linkCheckbox, linkedCard, account);
				}
			}
		});

		return item;
	}

	/**
	 * User rows show a silhouette, replaced by the contact's circular profile picture when a
	 * contact with the account's id exists. Errors are printed and the silhouette is kept. For
	 * other rows the icon is chosen in order: a drawable named from the cached bank's name, the
	 * bank's logo URL, a drawable named from the account's bank name, and finally the unknown-bank
	 * drawable.
	 */
	protected void setBankIcon(ImageView accIconImgView, UserAccount account) {
		Bank bank = null;
		String filter = account.getType();
		if ("user".equalsIgnoreCase(filter)) {
			accIconImgView.setImageResource(R.drawable.silhouette);
			try{
			ConnectionSource connection = getConnection();
			Contact u = DaoFactory.getContactDao(connection).queryForId(account.getId());	
			if(u != null){
				ContactUtils.setCircularContactImage(this, accIconImgView, u.getProfilePicture(), R.drawable.ic_split_silhoutte, 32);
			}
			} catch(Exception sE){
				sE.printStackTrace();
			}
		}else{
			if (account.getBankName() != null) {
				bank = MasterDataCache.getInstance(this).getBanks()
						.get(account.getBankName());
			}
	
			if (bank != null) {
				// Lower-cases the bank name and turns each run of non-alphanumeric characters into
				// an underscore. For example, "State Bank" looks up the drawable bank_state_bank.
				String assetName = null;
				if (bank.getName() != null) {
					assetName = bank.getName().toLowerCase(Locale.ROOT)
							.replaceAll("[^a-z0-9]+", "_");
				}
	
				assetName = assetName != null ? ("bank_" + assetName) : "";
				int resId = getResources().getIdentifier(assetName, "drawable",
						getPackageName());
				// getIdentifier returns 0 when no drawable matches. The logo is then loaded, but
				// only when its value starts with "http".
				if (resId > 0) {
					accIconImgView.setImageResource(resId);
					return;
				} else if (bank.getLogo() != null) {
					String bankLogoUrl = bank.getLogo();
					if (bankLogoUrl.startsWith("http")) {
						ImageLoader.getInstance().displayImage(bankLogoUrl, accIconImgView, Utils.BANK_IMAGE_OPTIONS);
						return;
					}
				}
			}
			String bankName = account.getBankName();
	
			// This fallback removes non-alphanumeric runs instead of replacing them, so "State
			// Bank" looks up bank_statebank.
			String assetName = bankName != null ? ("bank_" + bankName
					.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "")) : "";
			int resId = getResources().getIdentifier(assetName, "drawable",
					getPackageName());
			if (resId > 0) {
				accIconImgView.setImageResource(resId);
				return;
			}
	
			accIconImgView.setImageResource(R.drawable.bank_unknown);
		}
	}

	/**
	 * Shows the magnitude of netAmount in the debit colour when negative, and otherwise in the
	 * credit colour. For example, -3500 displays as 3,500 in the debit colour.
	 */
	final void setCurrentBalance() {
		if (netAmount < 0) {
			selectedPeriodSpendText.setText(Utils
					.getCurrencyFormatNoDecimals().format(netAmount * -1));
			selectedPeriodSpendText.setTextColor(getResources().getColor(
					R.color.debit_color));
		} else {
			selectedPeriodSpendText.setText(Utils
					.getCurrencyFormatNoDecimals().format(netAmount));
			selectedPeriodSpendText.setTextColor(getResources().getColor(
					R.color.credit_color));
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		switch (requestCode) {

			// Returning from the email chooser ends the export, allowing a new one, and deletes
			// the exported file whatever the result code. A deletion failure is ignored.
			case REQUEST_CODE_EMAIL_STATEMENT: {
				preparingStatement = false;
				try {
					getStorage().removeFile(this.fileName);
				} catch (Exception e) {
					//Can't do anything
				}
				break;
			}

			default: {
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}

		}
	}

	private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
	private List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<CircleOverlayProperties>();
	private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
	/**
	 * Runs on the main looper. Each message builds the tutorial steps and shows them only on a
	 * first load.
	 */
	Handler mTutorialWaiter = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fillUpTutorialScreens(isFirstTimeLoad());
		}
	};
	View navSettingsIcon;

	/**
	 * Measures the add button and, when found, the settings icon, and queues a circular overlay
	 * step for each. The settings step is added before the add-button step. The steps are added to
	 * a shared list that is never cleared, so each call appends more entries.
	 */
	final void fillUpTutorialScreens(boolean show){
		if(fabAdd == null) {
			fabAdd = (FloatingActionButton) findViewById(R.id.add_button);
		}
		float width = fabAdd.getWidth();
		float height = fabAdd.getHeight();

		float x = fabAdd.getX();
		float y = fabAdd.getY();

		// The circle is centred on the button, with the view's x and y shifted by half its width
		// and height.
		CircleOverlayProperties fabOverlay = new CircleOverlayProperties(x + width/2, y + height/2, width, height,
				Color.parseColor("#D9000000"), "Add Bank accounts,\nCredit/Debit cards", 50, TutorialPosition.ADD_BUTTON);

		// The settings icon is placed by its on-screen coordinates. Only its x is centred, while y
		// stays at the icon's top edge.
		if(navSettingsIcon != null){
			int[] coordinates = new int[2];
			navSettingsIcon.getLocationOnScreen(coordinates);

			width = (float) navSettingsIcon.getWidth();
			height = (float)navSettingsIcon.getHeight();

			CircleOverlayProperties navIconOverlay = new CircleOverlayProperties(coordinates[0] + width/2, coordinates[1], width, height,
					Color.parseColor("#D9000000"), "Manage your Accounts\nAdd, Edit & Hide", 50, TutorialPosition.SETTINGS_ICON);

			mCircleOverlayProperties.add(navIconOverlay);
		}
		mCircleOverlayProperties.add(fabOverlay);
		showMeSomeTutorial(show);
	}

	/**
	 * The fragment is created and shown only once per activity instance and only when show is
	 * true. Later calls do nothing while the field is non-null.
	 */
	private void showMeSomeTutorial(boolean show) {
		if(multiViewFocusedDialogFragment == null && show) {
			multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this).setSteps(mCircleOverlayProperties);
			multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
		}
	}

	/**
	 * Empties the bank and credit lists and the debit-card map. The user list is left as is.
	 */
	@Override
	protected void clearCache() {
		super.clearCache();
		debitAccountList.clear();
		creditAccountList.clear();
		bankDebitCardsMap.clear();
	}

	/**
	 * The posted runnable runs after the menu has been laid out, so the settings icon can be found
	 * before the tutorial is measured. The calculated-balance test item is made visible only for
	 * testers, and only when the base menu was created.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				navSettingsIcon = AllAccountDetailsActivity.this.findViewById(R.id.action_account_settings);
				mTutorialWaiter.sendEmptyMessage(0);
			}
		});

		String email = getCurrentUser().getEmail();
		if(result && Utils.isWhizTester(email)){
			MenuItem item = 
					menu.findItem(R.id.options_test_calculated_balance);							
			if(item != null){
				item.setVisible(true);
			}
		}
		
		return result;
	}
	
	@Override
	protected boolean showActionAccountSettings() {
		return true;
	}
	
	@Override
	protected boolean showActionViewFilter() {
		return true;
	}

	/**
	 * The test item flips dummy mode and re-renders with a dummy credit of 5000 and a dummy debit
	 * of 0. Toggling it off re-renders, but the accounts keep the dummy values already written
	 * into them until the data is reloaded.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_account_settings) {
			Bundle b = new Bundle();
			b.putString("source", "Toolbar");
			logEvent("Account Settings", b);
			startActivity(new Intent(this, AccountSettingsActivity.class));
			return true;
		}
		
		if(id == R.id.options_test_calculated_balance){
			USE_DUMMY_AMOUNTS = !USE_DUMMY_AMOUNTS;
			DUMMY_DEBIT = 0;
			DUMMY_CREDIT = 5000;
			initializeView();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	boolean whizTester;

	/**
	 * Each call counts one click. When the feature flag is on, the sixth click flips the stored
	 * "income_alert" preference, logs and toasts the new state, and restarts the count.
	 */
	@Override
	public void clickCounter() {
		clicks++;
		if(AppConfig.incomeAlertToggleEnabled && clicks >= 6){
			boolean alertEnabled = !Utils.getBoolean(this, "income_alert",
					false);
			clicks = 0;
			if (alertEnabled) {
				Toast.makeText(this, "Yipeee, you have unlocked Income Alert",
						Toast.LENGTH_LONG).show();
				Bundle b = new Bundle();
				b.putString("Action", "Enabled");
				logEvent("Income Alert", b);
			} else {
				Toast.makeText(this, "Disabling Income Alert", Toast.LENGTH_LONG)
						.show();
				Bundle b = new Bundle();
				b.putString("Action", "Disabled");
				logEvent("Income Alert", b);
			}
			Utils.putBoolean(this, "income_alert", alertEnabled);
		}
	}

	/**
	 * Registers the SMS result receiver, and onPause unregisters it, so the calls must stay
	 * paired. Unregistering a receiver that was not registered throws. A tutorial still showing
	 * from before is dismissed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(smsSentReceiver, new IntentFilter(
				"on_complete_intent_balance_check_sms_sent"));
		if(multiViewFocusedDialogFragment != null && multiViewFocusedDialogFragment.isVisible()){
			multiViewFocusedDialogFragment.dismiss();
		}
	}

	/**
	 * Unregisters the receiver and resets the click count, so the six clicks must happen within
	 * one resumed period.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(smsSentReceiver);

		clicks = 0;
	}
	
	
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.account_details_view);
	}

	private boolean preparingStatement = false;
	private static final int REQUEST_CODE_EMAIL_STATEMENT = 1010;
	String fileName;

	public void addNewAccount(View view) {
		Utils.launchAddAccountDialog(this);
	}

	/**
	 * preparingStatement blocks a second export until onActivityResult clears it after the email
	 * chooser returns.
	 */
	public void generateConsolidatedStatement() {
		if (!preparingStatement) {
				preparingStatement = true;
				Bundle b = new Bundle();
				b.putString("Action", "Clicked");
				logEvent("Email Statement", b);
				new ExportAsyncTask().execute((Void) null);
			}
	}

	/**
	 * Writes the statement in the background under a fixed file name. It then opens an email
	 * chooser addressed to the current user with the file attached, using the request code that
	 * onActivityResult uses for cleanup.
	 */
	class ExportAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			fileName = "moneyview-consolidated-statement.csv";
			StatementExporter.export(AllAccountDetailsActivity.this, fileName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// fileName is set by doInBackground, which finishes before onPostExecute runs, so the
			// file path is known here.
			Uri uri = Uri.fromFile(getStorage().getFile(fileName, false));

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/email");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getCurrentUser().getEmail() });
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					"Consolidated statement of your account: "
							+ getCurrentUser().getEmail());
			intent.putExtra(Intent.EXTRA_TEXT,
					"Consolidated statement is attached");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// The second setType replaces the first, so the intent is sent as message/rfc822.
			intent.setType("message/rfc822");
			Intent chooser = Intent.createChooser(intent,
					"Email consolidated statement");
			startActivityForResult(chooser, REQUEST_CODE_EMAIL_STATEMENT);
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(AllAccountDetailsActivity.this,
					"Preparing statement...", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public String getScreenName() {
		return "All Accounts View";
	}

	private FloatingActionButton fabAdd;
	
	/**
	 * Loader that produces no data. loadInBackground returns null and deliverResult only passes
	 * that on to the base class.
	 */
	class IntializeViewTask2 extends AsyncTaskLoader<Void> {

		public IntializeViewTask2(Context context){
			super(context);
		}
				
		@Override
		public void deliverResult(Void data) {
			super.deliverResult(data);
		}

		@Override
		public Void loadInBackground() {
			return null;
		}
		
	}
}
