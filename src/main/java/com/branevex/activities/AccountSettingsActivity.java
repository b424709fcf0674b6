/*
 * Shows the user's accounts grouped into bank, unlinked debit card, credit card and other
 * sections, each row linking to an editor. initializeData loads every account and biller through
 * the database connection and sorts the accounts into the four list fields. It then attaches debit
 * cards to their parent bank accounts and orders three of the lists. initializeView rebuilds each
 * section's rows from those lists with createAccountView. The lists and the ccAccountBiller map
 * are state shared between these steps, so initializeView depends on initializeData having filled
 * the lists, and clearCache drops them so the next load starts fresh.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AccountSettingsActivity extends BaseActivity
{
	/**
	 * These lists are reused across loads: initializeData clears them, or creates them when null,
	 * so repeated loads never duplicate rows.
	 */
	private List<UserAccount> creditCardList;
	private List<UserAccount> bankAccountList;
	private List<UserAccount> unlinkedDebitCardList;
	private List<UserAccount> otherAccountList;
	
	/**
	 * Drops the loaded lists and empties the credit card biller map; initializeData recreates any
	 * list that is null.
	 */
	@Override
	protected void clearCache()
	{
		super.clearCache();
		creditCardList = null;
		bankAccountList = null;
		unlinkedDebitCardList = null;
		otherAccountList = null;
		if (ccAccountBiller != null)
		{
			ccAccountBiller.clear();
		}
	}
	
	/**
	 * Inflates one row for an account: icon, display name, net balance, display id, personal or
	 * business tag, hidden-transactions status, linked card count and click behaviour. position 0
	 * hides the top separator so the first row of a section has no line above it. When editable is
	 * false the edit icon is INVISIBLE, keeping its space, and a click only toasts
	 * nonEditableItemClickMsg if one is given.
	 */
	private View createAccountView(final UserAccount account, boolean hideTag, boolean editable, final String nonEditableItemClickMsg, int position)
	{
		View view = getLayoutInflater().inflate(R.layout.settings_account_item, null, false);
		ImageView imgView = (ImageView) view.findViewById(R.id.account_icon);
		TextView acctId = (TextView) view.findViewById(R.id.account_id);
		TextView nameView = (TextView) view.findViewById(R.id.account_name);
		View topSeparator = view.findViewById(R.id.top_separator);
		View container = view.findViewById(R.id.account_item_container);
		TextView currentBalanceLabelView = (TextView) view.findViewById(R.id.account_balance_label_tv);
		TextView currentBalanceView = (TextView) view.findViewById(R.id.account_balance_tv);
		ImageView editBtn = (ImageView) view.findViewById(R.id.account_edit_btn);
		if (position == 0)
		{
			topSeparator.setVisibility(View.GONE);
		}
		setBankIcon(imgView, account);
		
		String acctType = account.getType();
		
		// Name choice: the nickname wins; otherwise the name of the cached bank found by the
		// account's bank name, then the raw bank name, then the account name, then "Unknown".
		if (StringUtils.isNotEmpty(account.getNickname()))
		{
			nameView.setText(account.getNickname());
		}
		else
		{
			Bank bank = (Bank) MasterDataCache.getInstance(this).getBanks().get(account.getBankName());
			String bankStr = account.getBankName();
			if (bank != null)
			{
				bankStr = bank.getName();
			}
			if (StringUtils.isEmpty(bankStr))
			{
				bankStr = account.getName();
			}
			if (StringUtils.isEmpty(bankStr))
			{
				bankStr = "Unknown";
			}
			
			// A bank account whose name already contains "bank" shows the name alone, e.g. "Acme
			// Bank". Otherwise the display type is appended, and with showBankInType set, "Bank "
			// goes in front of the type when neither part contains "bank", so "Acme" with type T
			// reads "Acme Bank T".
			if (bankStr.toLowerCase().contains("bank") && "bank".equalsIgnoreCase(acctType))
			{
				nameView.setText(bankStr);
			}
			else
			{
				String typeStr = Utils.getDisplayStr(acctType, "");
				if (AppConfig.showBankInType && !bankStr.toLowerCase().contains("bank") && !typeStr.toLowerCase().contains("bank"))
				{
					typeStr = "Bank " + typeStr;
				}
				nameView.setText(bankStr + " " + typeStr);
			}
		}
		
		// Net balance folds in manual adjustments, e.g. 1000 + 50 credit - 200 debit = 850, shown
		// in the credit colour; a net of -300 shows as 300 in the debit colour. A zero net hides
		// both the label and the amount, and types other than credit-card and bank keep the label
		// text the layout already has.
		double currentBalance = account.getCurrentBalance() + account.getAdjustedCredit() - account.getAdjustedDebit();
		
		if (currentBalance != 0)
		{
			currentBalanceLabelView.setVisibility(View.VISIBLE);
			currentBalanceView.setVisibility(View.VISIBLE);
			if ("credit-card".equalsIgnoreCase(account.getType()))
			{
				currentBalanceLabelView.setText("Outstanding: ");
			}
			else if ("bank".equalsIgnoreCase(account.getType()))
			{
				currentBalanceLabelView.setText("Balance: ");
			}
			
			if (currentBalance > 0)
			{
				currentBalanceView.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance));
				currentBalanceView.setTextColor(getResources().getColor(R.color.credit_color));
			}
			else
			{
				currentBalanceView.setText(Utils.getCurrencyFormatNoDecimals().format(-1 * currentBalance));
				currentBalanceView.setTextColor(getResources().getColor(R.color.debit_color));
			}
		}
		else
		{
			currentBalanceLabelView.setVisibility(View.GONE);
			currentBalanceView.setVisibility(View.GONE);
		}
		acctId.setText(account.getDisplayAccountId());
		TextView tag1 = (TextView) view.findViewById(R.id.account_type_tv);
		// The tag reads BUSINESS only when the system label equals "business" ignoring case; any
		// other label, null included, gives PERSONAL.
		if (!hideTag)
		{
			tag1.setVisibility(View.VISIBLE);
			if ("business".equalsIgnoreCase(account.getSystemLabel()))
			{
				tag1.setText("business".toUpperCase());
				tag1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
			}
			else
			{
				tag1.setText("personal".toUpperCase());
				tag1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
			}
		}
		else
		{
			tag1.setVisibility(View.GONE);
		}
		
		TextView statusTextView = (TextView) view.findViewById(R.id.account_status_tv);
		if (account.isHideAccountTxns())
		{
			statusTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			statusTextView.setVisibility(View.GONE);
		}
		
		// Only bank accounts with linked cards show a count, made plural past one: 1 gives "1
		// linked debit card", 3 gives "3 linked debit cards". initializeData adds debit cards to
		// this linked list.
		TextView linkedCardCountTextView = (TextView) view.findViewById(R.id.linked_card_count);
		if ("bank".equalsIgnoreCase(account.getType()) && account.getLinkedAccounts() != null && account.getLinkedAccounts().size() > 0)
		{
			linkedCardCountTextView.setVisibility(View.VISIBLE);
			StringBuilder text = new StringBuilder();
			text.append(account.getLinkedAccounts().size());
			text.append(" linked debit card");
			if (account.getLinkedAccounts().size() > 1)
			{
				text.append("s");
			}
			linkedCardCountTextView.setText(text.toString());
		}
		else
		{
			linkedCardCountTextView.setVisibility(View.GONE);
		}
		
		if (editable)
		{
			editBtn.setVisibility(View.VISIBLE);
			container.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In single bank mode with a bank id set, accounts of any other bank cannot be
					// edited and only a toast is shown.
					if (AppConfig.singleBankMode && StringUtils.isNotEmpty(AppConfig.singleBankId) && !AppConfig.singleBankId.equals(account.getBankId()))
					{
						Toast.makeText(AccountSettingsActivity.this, "Please download Ledgerly from google play store.", Toast.LENGTH_LONG).show();
						return;
					}
					// A credit card with a biller recorded for its id opens the biller editor; any
					// other account, or a card with no biller, goes to EditAccountActivity with
					// its id.
					UserBiller biller = ccAccountBiller.get(account.getId());
					if ("credit-card".equalsIgnoreCase(account.getType()) && biller != null)
					{
						Intent intent = new Intent(AccountSettingsActivity.this, EditUserBillerActivity.class);
						intent.putExtra("biller_id", biller.getId());
						intent.putExtra("source", "cc_account");
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(AccountSettingsActivity.this, EditAccountActivity.class);
						intent.putExtra("aId", account.getId());
						startActivity(intent);
					}
				}
			});
		}
		else
		{
			editBtn.setVisibility(View.INVISIBLE);
			if (StringUtils.isNotEmpty(nonEditableItemClickMsg))
			{
				container.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Toast.makeText(AccountSettingsActivity.this, nonEditableItemClickMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		return view;
	}
	
	/**
	 * Has the View-argument signature of a layout click handler; it only opens the add-account
	 * dialog.
	 */
	public void addNewAccount(View view)
	{
		Utils.launchAddAccountDialog(this);
	}
	
	private ProgressBar progressBar;
	private LinearLayout bankAccountLayout;
	private LinearLayout otherAccountLayout;
	private LinearLayout unlinkedDebitCardLayout;
	private LinearLayout creditCardLayout;
	private LinearLayout bankAccountListContainer;
	private LinearLayout otherAccountListContainer;
	private LinearLayout unlinkedDebitCardListContainer;
	private LinearLayout creditCardListContainer;
	private CardView debitCardCardView;
	
	/**
	 * Looks up the section views in the current content view, where findViewById gives null for
	 * any id the layout lacks, so this has to run after the layout is set.
	 */
	private void initViewComponents()
	{
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		bankAccountLayout = (LinearLayout) findViewById(R.id.bank_account_layout);
		otherAccountLayout = (LinearLayout) findViewById(R.id.other_account_layout);
		unlinkedDebitCardLayout = (LinearLayout) findViewById(R.id.debit_card_layout);
		creditCardLayout = (LinearLayout) findViewById(R.id.credit_card_layout);
		bankAccountListContainer = (LinearLayout) findViewById(R.id.bank_account_list_container);
		otherAccountListContainer = (LinearLayout) findViewById(R.id.other_account_list_container);
		unlinkedDebitCardListContainer = (LinearLayout) findViewById(R.id.debit_card_list_container);
		creditCardListContainer = (LinearLayout) findViewById(R.id.credit_card_list_container);
		debitCardCardView = (CardView) findViewById(R.id.debit_card_cardview);
	}
	
	@Override
	protected void initContentView()
	{
		setContentView(R.layout.account_settings);
	}
	
	/**
	 * Maps account id to the user biller that names that account; filled in initializeData, read
	 * by row click handlers and emptied by clearCache.
	 */
	CaseInsensitiveMap<UserBiller> ccAccountBiller = new CaseInsensitiveMap<UserBiller>();
	
	@Override
	protected void initializeData()
	{
		// With no connection nothing is loaded and the list fields keep their previous state.
		ConnectionSource connection = getConnection();
		if (connection != null)
		{
			try
			{
				if (bankAccountList == null)
				{
					bankAccountList = new ArrayList<UserAccount>();
				}
				else
				{
					bankAccountList.clear();
				}
				if (unlinkedDebitCardList == null)
				{
					unlinkedDebitCardList = new ArrayList<UserAccount>();
				}
				else
				{
					unlinkedDebitCardList.clear();
				}
				if (creditCardList == null)
				{
					creditCardList = new ArrayList<UserAccount>();
				}
				else
				{
					creditCardList.clear();
				}
				if (otherAccountList == null)
				{
					otherAccountList = new ArrayList<UserAccount>();
				}
				else
				{
					otherAccountList.clear();
				}
				UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection);
				List<UserAccount> accounts = userAccountDao.queryForAll();
				// Billers without an account id are skipped; the rest are keyed by their account
				// id so credit card rows can find their biller.
				List<UserBiller> fetchedBillers = DaoFactory.getUserBillerDao(connection).queryForAll();
				for (UserBiller b : fetchedBillers)
				{
					if (StringUtils.isNotEmpty(b.getAccountId()))
					{
						ccAccountBiller.putIgnoreCase(b.getAccountId(), b);
					}
				}
				
				HashMap<String, UserAccount> bankAcctMap = new CaseInsensitiveMap<UserAccount>();
				// Holds every fetched account, hidden or not, keyed by id without regard to case.
				HashMap<String, UserAccount> allAcctMap = new CaseInsensitiveMap<UserAccount>();
				// Every account goes into allAcctMap first; in single bank mode hidden accounts
				// stop there. All debit cards go to the unlinked list for now. Child accounts of
				// other types go to other, top-level banks to the bank list and bankAcctMap,
				// top-level credit cards to the credit card list, and other top-level types to
				// other. Cash accounts end up in no list.
				for (UserAccount account : accounts)
				{
					allAcctMap.put(account.getId(), account);
					if (AppConfig.singleBankMode && account.isHide())
					{
						continue;
					}
					if ("debit-card".equalsIgnoreCase(account.getType()))
					{
						unlinkedDebitCardList.add(account);
					}
					else
					{
						if (account.getParentAccountId() != null)
						{
							if (!"cash".equalsIgnoreCase(account.getType()))
							{
								otherAccountList.add(account);
							}
						}
						else
						{
							if ("bank".equalsIgnoreCase(account.getType()))
							{
								bankAccountList.add(account);
								bankAcctMap.put(account.getId(), account);
							}
							else if ("credit-card".equalsIgnoreCase(account.getType()))
							{
								creditCardList.add(account);
							}
							else if (!"cash".equalsIgnoreCase(account.getType()))
							{
								otherAccountList.add(account);
							}
						}
					}
				}
				
				// Moves each debit card whose parent is a listed bank into that bank's linked
				// accounts. Iterator.remove is used because removing inside a for-each loop would
				// throw ConcurrentModificationException. A parent hidden in single bank mode is
				// absent from bankAcctMap, so its cards stay here and keep their parent id.
				Iterator<UserAccount> iterator = unlinkedDebitCardList.iterator();
				while (iterator.hasNext())
				{
					UserAccount debitCard = iterator.next();
					if (debitCard.getParentAccountId() != null)
					{
						UserAccount parentAcct = bankAcctMap.get(debitCard.getParentAccountId());
						if (parentAcct != null)
						{
							parentAcct.addLinkedAccount(debitCard);
							iterator.remove();
						}
					}
				}
				
				// Debit cards still left here that name a parent point at an account missing from
				// bankAcctMap. When that parent is not among the fetched accounts at all, their
				// parent is cleared, they are marked unsynced and saved, so opening this screen can
				// write to the database. An empty parent id passes the null check above but is not
				// touched here.
				if (!unlinkedDebitCardList.isEmpty())
				{
					for (UserAccount ua : unlinkedDebitCardList)
					{
						if (StringUtils.isNotEmpty(ua.getParentAccountId()) && allAcctMap.get(ua.getParentAccountId()) == null)
						{
							ua.setParentAccountId(null);
							ua.setSynced(false);
							userAccountDao.update(ua);
						}
					}
				}
			}
			catch (Exception e)
			{
				// A failure here, including a failed update, is only logged; the lists keep
				// whatever was added before it, and the sorting below still runs on them.
				Log.e("WhizLib", "error getting user accounts", e);
			}
			
			if (bankAccountList.size() > 1)
			{
				// Orders by bank name with nulls first, and within one bank by account name
				// descending, since rhs is compared to lhs: "Savings" comes before "Checking". In
				// single bank mode with a bank id set, two accounts with the same bank id tie on
				// bank and go to the name step; otherwise an account of the configured bank sorts
				// first; when neither matches, the bank name decides.
				Collections.sort(bankAccountList, new Comparator<UserAccount>()
				{
					@Override
					public int compare(UserAccount lhs, UserAccount rhs)
					{
						int result;
						if (AppConfig.singleBankMode && StringUtils.isNotEmpty(AppConfig.singleBankId))
						{
							result = compareNullable(lhs.getBankName(), rhs.getBankName());
							String lBankId = lhs.getBankId();
							String rBankId = rhs.getBankId();
							if (lBankId != null && rBankId != null && lBankId.equals(rBankId))
							{
								result = 0;
							}
							else if (AppConfig.singleBankId.equals(lBankId))
							{
								result = -1;
							}
							else if (AppConfig.singleBankId.equals(rBankId))
							{
								result = 1;
							}
						}
						else
						{
							result = compareNullable(lhs.getBankName(), rhs.getBankName());
						}
						if (result == 0) // same bank
						{
							// then compare by account name
							result = compareNullable(rhs.getName(), lhs.getName());
						}
						return result;
					}
				});
			}
			if (creditCardList.size() > 1)
			{
				// Same ordering as the bank list: the configured bank first in single bank mode,
				// then bank name, then account name descending.
				Collections.sort(creditCardList, new Comparator<UserAccount>()
				{
					@Override
					public int compare(UserAccount lhs, UserAccount rhs)
					{
						int result;
						if (AppConfig.singleBankMode && StringUtils.isNotEmpty(AppConfig.singleBankId))
						{
							result = compareNullable(lhs.getBankName(), rhs.getBankName());
							String lBankId = lhs.getBankId();
							String rBankId = rhs.getBankId();
							if (lBankId != null && rBankId != null && lBankId.equals(rBankId))
							{
								result = 0;
							}
							else if (AppConfig.singleBankId.equals(lBankId))
							{
								result = -1;
							}
							else if (AppConfig.singleBankId.equals(rBankId))
							{
								result = 1;
							}
						}
						else
						{
							result = compareNullable(lhs.getBankName(), rhs.getBankName());
						}
						if (result == 0) // same bank
						{
							// then compare by account name
							result = compareNullable(rhs.getName(), lhs.getName());
						}
						return result;
					}
				});
			}
			if (unlinkedDebitCardList.size() > 1)
			{
				// Same ordering again, applied to the debit cards that stayed unlinked.
				Collections.sort(unlinkedDebitCardList, new Comparator<UserAccount>()
				{
					@Override
					public int compare(UserAccount lhs, UserAccount rhs)
					{
						int result;
						if (AppConfig.singleBankMode && StringUtils.isNotEmpty(AppConfig.singleBankId))
						{
							result = compareNullable(lhs.getBankName(), rhs.getBankName());
							String lBankId = lhs.getBankId();
							String rBankId = rhs.getBankId();
							if (lBankId != null && rBankId != null && lBankId.equals(rBankId))
							{
								result = 0;
							}
							else if (AppConfig.singleBankId.equals(lBankId))
							{
								result = -1;
							}
							else if (AppConfig.singleBankId.equals(rBankId))
							{
								result = 1;
							}
						}
						else
						{
							result = compareNullable(lhs.getBankName(), rhs.getBankName());
						}
						if (result == 0) // same bank
						{
							// then compare by account name
							result = compareNullable(rhs.getName(), lhs.getName());
						}
						return result;
					}
				});
			}
		}
	}
	
	// Null sorts before any string; two nulls are equal.
	private static int compareNullable(String a, String b)
	{
		if (a == null)
		{
			return b == null ? 0 : -1;
		}
		if (b == null)
		{
			return 1;
		}
		// String.compareTo is case-sensitive, so "acme" sorts after "Zeta".
		return a.compareTo(b);
	}
	
	@Override
	public String getScreenName()
	{
		return "Account Settings";
	}
	
	@Override
	public void initializeView()
	{
		// Rebuilds every section from the lists; the containers are emptied first so a second call
		// does not stack duplicate rows.
		progressBar.setVisibility(View.GONE);
		creditCardListContainer.removeAllViews(); // clear all views for redraw
		bankAccountListContainer.removeAllViews();
		otherAccountListContainer.removeAllViews();
		unlinkedDebitCardListContainer.removeAllViews();
		AccountFilter filter = AccountFilter.getInstance(context);
		boolean hideTag = false;
		// Tags show only while some filter is set: with no filter, or one with neither label nor
		// account filters, they are hidden.
		if (filter == null || (filter.getLabelFilters().size() == 0 && filter.getAccountFilters().size() == 0))
		{
			hideTag = true;
		}
		
		// An empty bank list still shows the bank section with its list hidden, whereas empty
		// debit card and credit card sections are hidden entirely.
		if (bankAccountList.size() == 0)
		{
			bankAccountLayout.setVisibility(View.VISIBLE);
			bankAccountListContainer.setVisibility(View.GONE);
		}
		else
		{
			int pos = 0;
			for (final UserAccount account : bankAccountList)
			{
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				bankAccountListContainer.addView(createAccountView(account, hideTag, true, null, pos), params);
				pos++;
			}
			bankAccountLayout.setVisibility(View.VISIBLE);
			bankAccountListContainer.setVisibility(View.VISIBLE);
		}
		
		if (unlinkedDebitCardList.size() == 0)
		{
			debitCardCardView.setVisibility(View.GONE);
			unlinkedDebitCardLayout.setVisibility(View.GONE);
		}
		else
		{
			int pos = 0;
			for (final UserAccount account : unlinkedDebitCardList)
			{
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				unlinkedDebitCardListContainer.addView(createAccountView(account, hideTag, true, "To link this debit card please select a bank account from above list.", pos), params);
				pos++;
			}
			debitCardCardView.setVisibility(View.VISIBLE);
			unlinkedDebitCardLayout.setVisibility(View.VISIBLE);
		}
		
		if (creditCardList.size() == 0)
		{
			creditCardLayout.setVisibility(View.GONE);
			creditCardListContainer.setVisibility(View.GONE);
		}
		else
		{
			int pos = 0;
			for (final UserAccount account : creditCardList)
			{
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				creditCardListContainer.addView(createAccountView(account, hideTag, true, null, pos), params);
				pos++;
			}
			creditCardLayout.setVisibility(View.VISIBLE);
			creditCardListContainer.setVisibility(View.VISIBLE);
		}
		
		if (otherAccountList.size() != 0)
		{
			int pos = 0;
			for (final UserAccount account : otherAccountList)
			{
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Rows for other accounts pass editable false and no message, so they show no edit
				// icon and get no click handler.
				otherAccountListContainer.addView(createAccountView(account, hideTag, false, null, pos), params);
				pos++;
			}
		}
		otherAccountLayout.setVisibility(View.GONE);
		otherAccountListContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Account Settings");
		initViewComponents();
	}
	
	/**
	 * Icon lookup order with a cached bank: a drawable named from the bank's display name
	 * lowercased, each run of other characters turned to '_' ("State Bank-X" gives
	 * bank_state_bank_x); else an http logo URL loaded through ImageLoader; else a drawable from
	 * the raw bank name with those characters dropped (bank_statebankx); else bank_unknown.
	 * Without a cached bank, only the last two steps apply.
	 */
	protected void setBankIcon(ImageView imgView, UserAccount account)
	{
		String bankName = account.getBankName();
		
		Bank bank = null;
		if (bankName != null)
		{
			bank = (Bank) MasterDataCache.getInstance(this).getBanks().get(account.getBankName());
		}
		
		if (bank != null)
		{
			String nSatizedName = null;
			if (bank.getName() != null)
			{
				nSatizedName = bank.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
			}
			String resourceName = "";
			if (nSatizedName != null)
			{
				resourceName = "bank_" + nSatizedName;
			}
			// getIdentifier returns 0 when no such drawable exists, hence the > 0 checks.
			int bankIconId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
			if (bankIconId > 0)
			{
				imgView.setImageResource(bankIconId);
			}
			else
			{
				String imgUrl = bank.getLogo();
				if (imgUrl != null && imgUrl.startsWith("http"))
				{
					ImageLoader.getInstance().displayImage(imgUrl, imgView, Utils.BANK_IMAGE_OPTIONS);
				}
				else
				{
					// bankName cannot be null here, because a cached bank is only looked up when
					// it is non-null.
					bankIconId = getResources().getIdentifier("bank_" + bankName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", ""), "drawable", getPackageName());
					if (bankIconId > 0)
					{
						imgView.setImageResource(bankIconId);
					}
					else
					{
						imgView.setImageResource(R.drawable.bank_unknown);
					}
				}
			}
		}
		else
		{
			String resourceName = "";
			if (bankName != null)
			{
				String nSatizedName = bankName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
				resourceName = "bank_" + nSatizedName;
			}
			int bankIconId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
			if (bankIconId > 0)
			{
				imgView.setImageResource(bankIconId);
			}
			else
			{
				imgView.setImageResource(R.drawable.bank_unknown);
			}
		}
	}
}
