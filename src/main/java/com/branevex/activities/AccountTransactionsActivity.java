/*
 * Shows the transactions of one account, looked up by the id held in filter, beneath a header with
 * its balance and name. For credit-card accounts it also offers a choice between calendar-month
 * and billing-cycle statements and saves that choice per account. initializeData loads the
 * account, its biller, the current cycle window and a map of all billers. initializeView fills the
 * header and radio group, and createTransactionFragments shows the first window in a fragment.
 * Scrolling to the bottom then appends one fragment for each earlier window.
 * createTransactionFragments dereferences userAccount and reads the cycle dates, so it depends on
 * initializeData having run first.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.AccountFilter;
import com.branevex.fragments.AccountTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.BottomReachedListener;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountTransactionsActivity extends BaseTransactionActivity {

	/**
	 * Request code used for both edit screens opened from the settings menu; onActivityResult acts
	 * only on results that carry it.
	 */
	private static final int REQUEST_CODE_EDIT_ACCOUNT = 100;
	UserAccount userAccount;
	private View accountBalanceContainer;
	private ImageView bankIcon;
	private TextView accountNameText;
	private TextView balanceAmountText;
	private TextView accountIdText;
	private TextView balanceDateText;
	private TextView balanceDateLabelText;
	private TextView lastReportedBalanceText;
	private TextView accountTypeLabel;

	/**
	 * The balance fields are filled in setupAccountHeader; adjustedBalance is the reported balance
	 * plus adjusted credit minus adjusted debit, and both are later made non-negative for display.
	 */
	private Date currentBalanceDate;
	private double balance;
	private double adjustedBalance;

	private RadioGroup statementTypeRadioGroup;
	RadioButton statementTypeMonthlyRadio;
	RadioButton statementTypeBillingCycleRadio;

	LinearLayout pullToUpdateLayout;
	CustomScrollView transactionsScroll;

	private LinearLayout statementTypeContainer;

	/**
	 * Holds only the first fragment built by createTransactionFragments; fragments appended on
	 * scroll are never added, so refreshView refreshes only that first one, and an empty list is
	 * the signal to build a new one.
	 */
	List<AccountTransactionsFragment> accountTransactionsFragments = new ArrayList<AccountTransactionsFragment>();

	/**
	 * Uses the default locale, so a date prints like "07 Mar".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

	/**
	 * Period start dates from the master data cache; monthly paging steps through it by index, and
	 * billing-cycle paging uses its first element as the lower bound.
	 */
	ArrayList<Date> timePeriodList;
	/**
	 * Start and end of the window most recently loaded; the bottom-reached listener moves both
	 * back one period at a time.
	 */
	Date currentPeriodBeg = null;
	Date currentPeriodEnd = null;

	/**
	 * Radio id of the statement type on screen; it is assigned before every programmatic check so
	 * that the change listener sees no change and does nothing.
	 */
	int selectedStatementType;
	boolean billingCycleView = false;

	private UserBiller userBiller;
	/**
	 * Current billing-cycle window; it is computed only for monthly cycles and otherwise falls
	 * back to begDate and endDate.
	 */
	Date cycleBegDate = null;
	Date cycleEndDate = null;

	/**
	 * All billers keyed by account id, ignoring case; the settings menu uses it to pick which edit
	 * screen to open.
	 */
	private CaseInsensitiveMap<UserBiller> ccAccountBiller = new CaseInsensitiveMap<UserBiller>();

	@Override
	protected List<TabInfo> getTabs() {
	    return null;
	}

	@Override
	public boolean isTabsEnabled() {
	    return false;
	}

	@Override
	protected int getTabIndex(String tabInSession) {
	    return 0;
	}
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.transactions_accounts);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.account_transactions);
		initViewComponents();
	}
	
	private void initViewComponents() {
		accountBalanceContainer = findViewById(R.id.account_balance_container);
		bankIcon = (ImageView) findViewById(R.id.bank_icon);
		accountNameText = (TextView) findViewById(R.id.account_name);
		balanceAmountText = (TextView) findViewById(R.id.balance_amount);
		accountIdText = (TextView) findViewById(R.id.account_id);
		balanceDateLabelText = (TextView) findViewById(R.id.balance_date_label);
		balanceDateText = (TextView) findViewById(R.id.balance_date);
		lastReportedBalanceText = (TextView) findViewById(R.id.last_reported_balance_text);
		accountTypeLabel = (TextView) findViewById(R.id.account_type_tv);

		statementTypeContainer = (LinearLayout) findViewById(R.id.statement_type_rg_container);

		statementTypeRadioGroup = (RadioGroup) findViewById(R.id.statement_type_rg);
		statementTypeMonthlyRadio = (RadioButton) findViewById(R.id.statement_type_monthly);
		statementTypeBillingCycleRadio = (RadioButton) findViewById(R.id.statement_type_billing_cycle);

		pullToUpdateLayout = (LinearLayout) findViewById(R.id.pull_to_update_layout);
		transactionsScroll = (CustomScrollView) findViewById(R.id.transactions_scroll);

		// Restores the saved statement type for this filter value, defaulting to monthly;
		// selectedStatementType is set before check so the listener below ignores this first
		// selection.
		billingCycleView = Utils.getBoolean(AccountTransactionsActivity.this, "statement.viewtype." + filter, false);
		if (billingCycleView) {
			selectedStatementType = R.id.statement_type_billing_cycle;
			statementTypeRadioGroup.check(R.id.statement_type_billing_cycle);
		} else {
			selectedStatementType = R.id.statement_type_monthly;
			statementTypeRadioGroup.check(R.id.statement_type_monthly);
		}
		// On a real change for a loaded account, removes every fragment, records the new mode,
		// saves it under the account id and rebuilds the first fragment.
		statementTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int statementType) {
				if (userAccount != null && statementType != selectedStatementType) {
					if (statementType == R.id.statement_type_monthly) {
						// Acts only if the monthly button is actually checked, so a change event
						// without it leaves billingCycleView unchanged.
						if (statementTypeMonthlyRadio.isChecked()) {
							// Removes every fragment, including earlier-period fragments appended
							// on scroll; the list can be null and its entries can be null, hence
							// both checks.
							List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
							if (existingFragments != null) {
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								for (Fragment frgmt : existingFragments) {
									if (frgmt != null) {
										ft.remove(frgmt);
									}
								}
								ft.commitAllowingStateLoss();
							}
							billingCycleView = false;
						}
					} else {
						if (statementTypeBillingCycleRadio.isChecked()) {
							List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
							if (existingFragments != null) {
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								for (Fragment frgmt : existingFragments) {
									if (frgmt != null) {
										ft.remove(frgmt);
									}
								}
								ft.commitAllowingStateLoss();
							}
							billingCycleView = true;
						}

					}
					selectedStatementType = statementType;

					Utils.putBoolean(AccountTransactionsActivity.this, "statement.viewtype." + userAccount.getId(), billingCycleView);
					// Must be emptied first: createTransactionFragments only builds a new fragment
					// when the list is empty and otherwise just refreshes.
					accountTransactionsFragments.clear();
					createTransactionFragments();
				}
			}

		});

		// Plays a one-second slide-up on the pull hint; the hint is hidden for good once the
		// bottom is reached.
		Animation anim = (Animation) AnimationUtils.loadAnimation(this, R.anim.slide_up);
		anim.setDuration(1000);
		pullToUpdateLayout.startAnimation(anim);
		pullToUpdateLayout.setVisibility(View.VISIBLE);

		if (transactionsScroll != null) {
			transactionsScroll.setBottomThreshold(0);
			// Appends the previous period's transactions when the list is scrolled to the bottom
			transactionsScroll.setBottomListener(new BottomReachedListener() {
				@Override
				public void onBottomReached(boolean paramBoolean) {
					if (userAccount != null) {
						// Only a true flag triggers loading; a false call does nothing.
						if (paramBoolean) {
							pullToUpdateLayout.setVisibility(View.GONE);
							boolean loadNextFragment = false;

							if (billingCycleView) {
								Date tempBegDate = null;
								if (timePeriodList != null) {
									tempBegDate = timePeriodList.get(0);
								}

								// Billing-cycle paging only steps back while the current start
								// is not before the first period in the list. Each step moves the
								// window back by one month.
								if (tempBegDate != null && DateUtils.isOnOrAfter(currentPeriodBeg, tempBegDate)) {
									// For example, a window starting March 5 becomes February 5 at
									// start of day to March 4 at end of day.
									currentPeriodEnd = DateUtils.addDays(currentPeriodBeg, -1);
									currentPeriodBeg = DateUtils.addMonths(currentPeriodBeg, -1);

									currentPeriodBeg = DateUtils.startOfDay(currentPeriodBeg);
									currentPeriodEnd = DateUtils.endOfDay(currentPeriodEnd);

									loadNextFragment = true;
								}
							} else {
								// Finds the current start in the list and loads the element just
								// before it, so index 0 means nothing earlier remains to load.
								int currentPeriodBegIndex = -1;

								if (timePeriodList != null) {
									currentPeriodBegIndex = timePeriodList.indexOf(currentPeriodBeg);
								}

								// A start date not in the list, such as the initial begDate, maps
								// to the list size, so the next load is the last element; for a
								// list of three it loads index 2.
								if (timePeriodList != null && currentPeriodBegIndex == -1 && timePeriodList.size() > 0) {
									currentPeriodBegIndex = timePeriodList.size();
								}

								if (currentPeriodBegIndex > 0) {
									currentPeriodBeg = timePeriodList.get(currentPeriodBegIndex - 1);
									// The end is derived from the same periodType the screen uses,
									// so each appended window matches one list entry.
									currentPeriodEnd = PeriodUtils.getPeriodEnd(periodType, currentPeriodBeg);

									loadNextFragment = true;
								}
							}

							// Appended fragments never show a header, and only credit-card
							// accounts get a statement_type argument.
							if (loadNextFragment) {
								Bundle fragmentArguments = new Bundle();
								fragmentArguments.putString("filter", filter);
								fragmentArguments.putString("period_type", periodType);
								fragmentArguments.putLong("beg_date", currentPeriodBeg.getTime());
								fragmentArguments.putLong("end_date", currentPeriodEnd.getTime());
								fragmentArguments.putBoolean("show_header", false);
								if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
									fragmentArguments.putString("statement_type", billingCycleView ? "billing_cycle" : "monthly");
								}

								AccountTransactionsFragment txnFragment = new AccountTransactionsFragment();
								txnFragment.setArguments(fragmentArguments);
								// Uses add rather than replace so the earlier window stacks below
								// the ones already shown; commitAllowingStateLoss lets the commit
								// go ahead even after state is saved, at the cost of the change
								// possibly being lost on restore.
								getSupportFragmentManager().beginTransaction().add(R.id.transactions_fragments_container, txnFragment).commitAllowingStateLoss();
							}
						}
					}
				}
			});

		}

	}
	
	@Override
	protected void initializeData() {
	    super.initializeData();
		// The period list is loaded even without a connection, so paging has a list whatever the
		// account lookup does.
		timePeriodList = MasterDataCache.getInstance(this).getTimePeriods();
		ConnectionSource connection = getConnection();
		if (connection != null) {
			try {
				// filter holds the account id; the screen closes in initializeView if no account
				// is found.
				userAccount = DaoFactory.getUserAccountDao(connection).queryForId(filter);

				if (userAccount != null && "credit-card".equalsIgnoreCase(userAccount.getType())) {
					userBiller = DaoFactory.getUserBillerDao(connection).getUserBillerByAccountId(userAccount.getId());

					if (userBiller != null) {
						// A day of the month, used below as the first day of each cycle.
						int cycleStartDate = userBiller.getCycleStartDay();
						userBiller.getCycleEndDay();
						userBiller.getCycleStartMonth();
						userBiller.getCycleEndMonth();

						Calendar currentCal = Calendar.getInstance();
						Date currentDate = currentCal.getTime();

						UserBiller.BILLER_CYCLE billCycleType = UserBiller.BILLER_CYCLE.getBillerCycleByName(userBiller.getBillCycle());
						switch (billCycleType) {
						// The first guess runs from the start day in the current month to the day
						// before that same day next month, e.g. start day 5 gives March 5 to April
						// 4.
						case MONTHLY:
							currentCal.set(Calendar.DAY_OF_MONTH, cycleStartDate);
							cycleBegDate = currentCal.getTime();
							currentCal.add(Calendar.MONTH, 1);
							currentCal.add(Calendar.DATE, -1);
							cycleEndDate = currentCal.getTime();

							// If today is the cycle's last day, both ends move forward one day. If
							// today is before the start, both move back one month. For example, on
							// March 3 the window March 5 to April 4 becomes February 5 to March 4.
							if (DateUtils.isSameDate(currentDate, cycleEndDate)) {
								cycleBegDate = DateUtils.addDays(cycleBegDate, 1);
								cycleEndDate = DateUtils.addDays(cycleEndDate, 1);
							} else if (DateUtils.isBefore(currentDate, cycleBegDate)) {
								cycleEndDate = DateUtils.addDays(cycleBegDate, -1);
								cycleBegDate = DateUtils.addMonths(cycleBegDate, -1);
							}

							break;
						case WEEKLY:
							break;
						case QUARTERLY:
							break;
						case ANNUALLY:
							break;
						default:
							break;
						}
					}

					// Without a biller or for any cycle other than monthly, the screen's own
					// begDate and endDate are used unchanged; otherwise the window is widened to
					// whole days.
					if (cycleBegDate == null) {
						cycleBegDate = begDate;
						cycleEndDate = endDate;
					} else {
						cycleBegDate = DateUtils.startOfDay(cycleBegDate);
						cycleEndDate = DateUtils.endOfDay(cycleEndDate);
					}

					// Loads every biller, not only this account's; billers with an empty account
					// id are skipped because they cannot be matched to an account.
					List<UserBiller> billerList = DaoFactory.getUserBillerDao(connection).queryForAll();
					for (UserBiller tempBiller : billerList) {
						if (StringUtils.isNotEmpty(tempBiller.getAccountId()))
							ccAccountBiller.putIgnoreCase(tempBiller.getAccountId(), tempBiller);
					}

				}

			} catch (Exception e) {
				// Any failure is logged with the account id; if the account query itself failed,
				// userAccount stays null and initializeView closes the screen.
				Log.e("WhizLib", "Error getting user account data: " + filter, e);
			}
		}
	}


	/**
	 * Fills the balance header; called only for credit-card accounts, from initializeView.
	 */
	private void setupAccountHeader() {
		String bankName = "unknown";

		String accountType = null;
		String accountIdDisplay = null;
		if (userAccount != null) {
			bankName = userAccount.getBankName();
			accountType = userAccount.getType();
			accountIdDisplay = userAccount.getDisplayAccountId();
			balance = userAccount.getCurrentBalance();
			currentBalanceDate = userAccount.getDateCurrentUpdated();

			// For example, a balance of 1000 with credit 200 and debit 50 gives 1150.
			adjustedBalance = balance + userAccount.getAdjustedCredit() - userAccount.getAdjustedDebit();
		}

		// Builds a drawable name by lowercasing and stripping every non-alphanumeric run, e.g.
		// "First City Bank" becomes "bank_firstcitybank"; getIdentifier returns 0 when there is no
		// such drawable, and the icon is then left untouched.
		String bankIconName = "bank_" + bankName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
		int bankIconId = getResources().getIdentifier(bankIconName, "drawable", getPackageName());
		if (bankIconId > 0) {
			bankIcon.setVisibility(View.VISIBLE);
			bankIcon.setImageResource(bankIconId);
		}

		if (userAccount != null && StringUtils.isNotEmpty(userAccount.getNickname())) {
			accountNameText.setText(userAccount.getNickname());
		} else {
			// The bank name alone is used only when it contains "bank" and the type is "bank";
			// otherwise the name is followed by the display type, prefixed with "Bank" when
			// AppConfig asks for it and neither part already says so.
			if (bankName.toLowerCase().contains("bank") && "bank".equalsIgnoreCase(accountType)) {
				accountNameText.setText(bankName);
			} else {
				String acctTypeDisplay = Utils.getDisplayStr(accountType, "");
				if (AppConfig.prefixBankName) {
					if (!bankName.toLowerCase().contains("bank") && !acctTypeDisplay.toLowerCase().contains("bank")) {
						acctTypeDisplay = "Bank " + acctTypeDisplay;
					}
				}
				accountNameText.setText(bankName + " " + acctTypeDisplay);
			}
		}

		accountIdText.setText("A/c - xxxx" + accountIdDisplay);

		setAccountLabel();

		// The date label is shown only when no adjustment changed the balance.
		if (adjustedBalance != balance) {
			balanceDateLabelText.setVisibility(View.GONE);
		} else {
			balanceDateLabelText.setVisibility(View.VISIBLE);
		}

		// The sign is shown by color and the value is made positive; a balance of exactly zero
		// shows the not-available text instead of an amount.
		if (adjustedBalance < 0) {
			adjustedBalance = adjustedBalance * -1D;
			balanceAmountText.setTextColor(getResources().getColor(R.color.debit_color));
		} else {
			balanceAmountText.setTextColor(getResources().getColor(R.color.credit_color));
		}

		if (adjustedBalance > 0) {
			balanceAmountText.setText(Utils.getCurrencyFormat().format(adjustedBalance));
		} else {
			balanceAmountText.setText(getString(R.string.balance_not_available));
		}

		// Both values are now magnitudes, so the check below compares sizes; a reported balance of
		// -500 with no adjustments gives 500 and 500, and the date is shown.
		if (balance < 0) {
			balance = balance * -1D;
		}
		if (currentBalanceDate != null) {
			if (adjustedBalance != balance) {
				// When the adjusted amount differs, the header shows an estimate label and a
				// separate line with the last reported date and amount.
				if ("credit-card".equalsIgnoreCase(accountType)) {
					balanceDateText.setText("Estimated O/S");
					lastReportedBalanceText.setText("Last Reported (" + dateFormat.format(currentBalanceDate) + "): " + Utils.getCurrencyFormat().format(balance));
					lastReportedBalanceText.setVisibility(View.VISIBLE);
				} else {
					balanceDateText.setText("Estimated Bal");
					lastReportedBalanceText.setText("Last Reported (" + dateFormat.format(currentBalanceDate) + "): " + Utils.getCurrencyFormat().format(balance));
					lastReportedBalanceText.setVisibility(View.VISIBLE);
				}

			} else {
				balanceDateText.setText(dateFormat.format(currentBalanceDate));
			}
		} else {
			balanceDateLabelText.setVisibility(View.GONE);
			balanceDateText.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the tag when the filter holds no business and no personal accounts; otherwise any
	 * label other than "business", including null, shows the personal tag.
	 */
	protected void setAccountLabel() {
		if (accountTypeLabel == null) {
			return;
		}
		AccountFilter accountFilter = AccountFilter.getInstance(context);
		if (accountFilter == null) {
			return;
		}
		
		if (accountFilter.getBusinessAccounts().size() == 0 && accountFilter.getPersonalAccounts().size() == 0) {
			accountTypeLabel.setVisibility(View.GONE);
			return;
		}

		accountTypeLabel.setVisibility(View.VISIBLE);

		String systemLabel = "personal";
		if (userAccount != null) {
			systemLabel = userAccount.getSystemLabel();
		}

		if ("business".equalsIgnoreCase(systemLabel)) {
			accountTypeLabel.setText("business".toUpperCase());
			accountTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
		} else {
			accountTypeLabel.setText("personal".toUpperCase());
			accountTypeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
		}
	}

	@Override
	protected void createTransactionFragments() {
		// Builds a fragment only when the list is empty; on later calls it just refreshes the
		// fragment already held.
		if (accountTransactionsFragments.size() == 0) {
			getTabs();

			// Chooses the billing-cycle window or the screen's own dates according to the current
			// mode.
			currentPeriodBeg = billingCycleView ? cycleBegDate : begDate;
			currentPeriodEnd = billingCycleView ? cycleEndDate : endDate;

			Bundle fragmentArguments = new Bundle();
			fragmentArguments.putString("filter", filter);
			fragmentArguments.putString("period_type", periodType);
			fragmentArguments.putLong("beg_date", currentPeriodBeg.getTime());
			fragmentArguments.putLong("end_date", currentPeriodEnd.getTime());
			// Credit-card fragments carry no header because the header area on this screen already
			// shows the balance; other types show their own header.
			if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
				fragmentArguments.putBoolean("show_header", false);
				fragmentArguments.putString("statement_type", billingCycleView ? "billing_cycle" : "monthly");
			} else {
				fragmentArguments.putBoolean("show_header", true);
			}
			AccountTransactionsFragment txnFragment = new AccountTransactionsFragment();
			txnFragment.setArguments(fragmentArguments);
			// replace clears whatever the container held, so the window starts afresh.
			getSupportFragmentManager().beginTransaction().replace(R.id.transactions_fragments_container, txnFragment).commitAllowingStateLoss();
			accountTransactionsFragments.add(txnFragment);
		} else {
			refreshView();
		}
	}

	@Override
	public void refreshView() {
		for (AccountTransactionsFragment accountTransactionsFragment : accountTransactionsFragments) {
			accountTransactionsFragment.refresh();
		}
	}

	@Override
	public void initializeView() {
		if (userAccount != null) {
			if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
				accountBalanceContainer.setVisibility(View.VISIBLE);
				statementTypeContainer.setVisibility(View.VISIBLE);
				// Re-reads the saved mode now that the account id is known, and sets
				// selectedStatementType before check so the listener ignores the change.
				billingCycleView = Utils.getBoolean(AccountTransactionsActivity.this, "statement.viewtype." + userAccount.getId(), false);
				if (billingCycleView) {
					selectedStatementType = R.id.statement_type_billing_cycle;
					statementTypeRadioGroup.check(R.id.statement_type_billing_cycle);
				} else {
					selectedStatementType = R.id.statement_type_monthly;
					statementTypeRadioGroup.check(R.id.statement_type_monthly);
				}
				setupAccountHeader();
			} else {
				accountBalanceContainer.setVisibility(View.GONE);
				statementTypeContainer.setVisibility(View.GONE);
			}
		} else {
			// Closes the screen when no account was loaded.
			finish();
		}
		super.initializeView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 closes this screen; result code 2 switches filter to the returned account
		// id when one is given.
		if (requestCode == REQUEST_CODE_EDIT_ACCOUNT) {
			switch (resultCode) {
			case 1:
				finish();
				break;
			case 2:
				if (data != null && StringUtils.isNotEmpty(data.getStringExtra("aId"))) {
					filter = data.getStringExtra("aId");
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void clearCache() {
		// Drops the loaded account, biller, period list and biller map so the next load starts
		// from the database.
		super.clearCache();
		userBiller = null;
		userAccount = null;
		timePeriodList = null;
		if (ccAccountBiller != null)
			ccAccountBiller.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Credit-card accounts with a known biller open the biller editor; all other accounts open
		// the account editor with the account id.
		if (item.getItemId() == R.id.action_account_settings) {
			if (userAccount == null)
				return true;
			// Looked up from the map built in initializeData, so it is null when that load failed
			// or found no biller for this account.
			UserBiller userBiller = ccAccountBiller.get(userAccount.getId());
			if ("credit-card".equalsIgnoreCase(userAccount.getType()) && userBiller != null) {
				Intent addBillerIntent = new Intent(this, EditUserBillerActivity.class);
				addBillerIntent.putExtra("biller_id", userBiller.getId());
				addBillerIntent.putExtra("source", "cc_account");
				startActivityForResult(addBillerIntent, REQUEST_CODE_EDIT_ACCOUNT);
			} else {
				Intent addAccountIntent = new Intent(this, EditAccountActivity.class);
				addAccountIntent.putExtra("aId", userAccount.getId());
				startActivityForResult(addAccountIntent, REQUEST_CODE_EDIT_ACCOUNT);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getScreenName() {
		return "Account Txns View";
	}

	@Override
	protected boolean showActionAccountSettings() {
		return true;
	}

	@Override
	protected boolean showActionViewFilter() {
		return false;
	}
	
	@Override
	public void addTxn(View view) {
		// Passes the account id and this screen's name so the new transaction is tied to the
		// account on screen.
		Intent neoAddTxnIntent = new Intent(context, AddNeoTransactionActivity.class);
		neoAddTxnIntent.putExtra("aId", filter);
		neoAddTxnIntent.putExtra("source", getScreenName());
		startActivity(neoAddTxnIntent);
	}

}
