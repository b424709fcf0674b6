/*
 * Shows full-text search results over stored transactions and messages as a paged list. A query
 * comes from a search intent or from the action-bar search view. initializeData turns it into a
 * prefix MATCH against the txn_search table, loads one page of matching transactions into utList
 * and advances totalCount. initializeView then copies that page into transactionList, the list
 * behind the adapter. Scrolling to the end of a full page requests the next page, while a new
 * query resets totalCount and preLast so loading restarts at offset zero.
 */
package com.branevex.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchableActivity extends BaseActivity {
	/**
	 * Adapter built over transactionList itself, so changes made in initializeView show up after
	 * notifyDataSetChanged.
	 */
	TransactionListAdapter utAdapter;
	ListView utListView;
	/**
	 * Pattern is applied with the device's default locale, giving row dates such as 05 Mar 2021.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Holds the page loaded by the last initializeData run; null until a query has run.
	 */
	private List<UserTransaction> utList;
	/**
	 * Backing list shared with the adapter; click positions index straight into it.
	 */
	List<UserTransaction> transactionList = new ArrayList<UserTransaction>();
	Map<String, UserAccount> userAccountMap = new CaseInsensitiveMap<UserAccount>();
	/**
	 * Raw user text at first, then rewritten by initializeData into prefix terms such as "foo*
	 * bar* ".
	 */
	String query;
	/**
	 * Page size, used both as the SQL limit and as the step that onScroll checks for.
	 */
	int limit = 20;
	/**
	 * Number of rows loaded so far for the current query, used as the SQL offset for the next
	 * page.
	 */
	int totalCount = 0;
	/**
	 * Item count at which the last page load fired; stops one scroll end from loading twice.
	 */
	int preLast;

	@Override
	protected void initContentView() {
		setContentView(R.layout.search_results_view);
	}

	@Override
	protected boolean showSearchIconified() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the menu exists, so searchView is usually still null here;
		// onCreateOptionsMenu copies the query into it later.
		handleIntent(getIntent());

		utListView = (ListView) findViewById(R.id.search_results);
		utAdapter = new TransactionListAdapter(this, transactionList);
		utListView.setAdapter(utAdapter);
		utListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				Intent intent = new Intent(context, EditNeoTransactionActivity.class);
				// transactionList and the adapter share one list, so position maps directly to the
				// tapped transaction.
				intent.putExtra("txnId", transactionList.get(position).getId());
				intent.putExtra("source", "Search");
				startActivity(intent);
			}
		});

		utListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a list holding a whole number of pages can have more rows. For example, 40
				// rows passes, but 37 means the last page came back short and nothing more is
				// requested.
				if(totalItemCount >= limit && totalItemCount % limit == 0){
					final int lastItem = firstVisibleItem + visibleItemCount;
					// Example: with firstVisibleItem 12, 8 visible rows and 20 in total, lastItem
					// is 20, which equals the total, so the list is at its end.
					if(lastItem == totalItemCount) {
						if(preLast!=lastItem){ //to avoid multiple calls for last item
							Log.d("Last", "Last");
							// Records the trigger point before loading, so repeated onScroll calls
							// at the same end do nothing until the list grows.
							preLast = lastItem;
							initializeDataAsync();
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		setTitle("");
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		if(searchView != null) {
			searchView.requestFocus();
			// Shows the query stored from the intent or from an earlier search.
			searchView.setQuery(query, false);
			searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// The submitted text is stored untrimmed; initializeData normalises it anyway.
					SearchableActivity.this.query = query;
					// Zero offset makes initializeView clear the list, and a zero preLast lets
					// paging fire again for the new results.
					totalCount = 0;
					preLast = 0;
					initializeDataAsync();
					return true; // consumed the event
				}

				@Override
				public boolean onQueryTextChange(String arg0) {
					// Searches as the user types, but only once the trimmed text has at least
					// three characters.
					if (arg0 != null && arg0.trim().length() > 2) {
						SearchableActivity.this.query = arg0.trim();
						totalCount = 0;
						preLast = 0;
						initializeDataAsync();
					}
					// Returning false leaves the search view's default handling of the change in
					// place.
					return false;
				}
			});
		}
		return result;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Only stores the new query and syncs the search view; no search is started here.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			if(searchView != null) {
				searchView.setQuery(query, false);
			}
		}
	}

	@Override
	protected boolean showSearch() {
		return true;
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}


	@Override
	public boolean isHomeEnabled() {
		return false;
	}

	@Override
	protected void initializeData() {
		ConnectionSource connection = getConnection();
		if (connection != null) {
			try {
				// Accounts load once per activity; then each account with a parent id is added to
				// that parent's linked accounts, when the parent is present.
				if (userAccountMap.isEmpty()) {
					for (UserAccount ua : DaoFactory.getUserAccountDao(connection, true).queryForAll()) {
						userAccountMap.put(ua.getId(), ua);
					}
					for (UserAccount ua : userAccountMap.values()) {
						String pId = ua.getParentAccountId();
						if (pId != null) {
							UserAccount parent = userAccountMap.get(pId);
							if (parent != null) {
								parent.addLinkedAccount(ua);
							}
						}
					}
				}

				// With an empty query the method returns early and leaves utList as it was.
				if (!StringUtils.isNotEmpty(query)) {
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("Action", "Done");
				// Logged for every load, so each scroll page counts as a search event too.
				logEvent("Search", bundle);
				// Lowercases the text and turns each run of non-alphanumeric characters into a
				// space. Example: "Pay: ABC-123" becomes the terms pay, abc and 123.
				String[] terms = query.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim().split(" +");
				// The field is overwritten with "pay* abc* 123* ", each term as a prefix. Run
				// again for the next page, it normalises back to the same string.
				query = "";
				for (String term : terms) {
					query += term + "* ";
				}

				UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection, AppConfig.enabled);
				GenericRawResults<String[]> rawResults = null;
				utList = null;
				try {
					try {
						// Matching docids come newest first. Example: on the second page,
						// totalCount 20 gives limit 20 offset 20.
						rawResults = userTransactionDao.queryRaw("SELECT docid FROM txn_search WHERE txn_search MATCH '" + query + "' ORDER BY txn_date DESC limit " + limit + " offset " + totalCount);
						final List<Integer> transactionIdToPreload = new ArrayList<Integer>();
						for (String[] resultArray : rawResults) {
							int r = Integer.parseInt(resultArray[0]);
							// Docids that are zero or negative are skipped and never loaded.
							if (r > 0) {
								transactionIdToPreload.add(r);
							}
						}
						if (!transactionIdToPreload.isEmpty()) {
							// queryForIdIn carries no ordering, so the sort below puts rows back
							// in the docid order, which is newest first.
							utList = userTransactionDao.queryForIdIn(transactionIdToPreload);
							Collections.sort(utList, new Comparator<UserTransaction>() {
								@Override
								public int compare(UserTransaction a, UserTransaction b) {
									return transactionIdToPreload.indexOf(a.getId()) - transactionIdToPreload.indexOf(b.getId());
								}
							});
							// Advances the offset by the rows actually loaded, for example from 20
							// to 40.
							totalCount += utList.size();
						}
					} finally {
						// Closes the raw result set even when parsing or loading throws.
						if (rawResults != null) {
							rawResults.close();
						}
					}
				} catch (Exception e) {
					Log.e("WhizLib", "error searching transactions", e);
					// a failed search is logged; the list below is still initialised
				}
				// After a failed or empty search, utList is an empty list rather than null.
				if (utList == null) {
					utList = new ArrayList<UserTransaction>();
				}
			} catch (Exception e) {
				Log.e("WhizLib", "error initializing transactions", e);
			}
		}
	}

	@Override
	public void initializeView() {
		if (utList != null) {
			// totalCount equals the page size only on the first page of a search (offset 0), so
			// that page replaces the list. Later pages, empty ones included, are appended to it.
			if (totalCount <= utList.size()) {
				// Same condition also clears when the first page is empty, since then 0 <= 0.
				transactionList.clear();
			}
			transactionList.addAll(utList);
		}
		// Called even when utList is null, so the list just redraws as it is.
		utAdapter.notifyDataSetChanged();
	}

	public class TransactionListAdapter extends ArrayAdapter<UserTransaction> {

		private final Context ctx;
		private final List<UserTransaction> txnList;
		/**
		 * Label colours on rows appear only while this filter has accounts or labels selected.
		 */
		private AccountFilter viewFilter;

		public TransactionListAdapter(Context context, List<UserTransaction> items) {
			super(context, R.layout.transaction, items);
			this.viewFilter = AccountFilter.getInstance(SearchableActivity.this.context);
			ctx = context;
			txnList = items;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are recycled, so every visibility change made by a branch below must be reset
			// for the next row. The block of reset calls that follows does this.
			View listViewItem = convertView != null ? convertView : inflater.inflate(
					R.layout.transaction_sr, parent, false);
			View indicatorView = listViewItem.findViewById(R.id.txn_label_indicator);
			View txnCatView = listViewItem.findViewById(R.id.txnCategoryContainer);

			ImageView categoryIconView = (ImageView) listViewItem
					.findViewById(R.id.txn_category_icon);
			TextView categoryIconTextView = (TextView) listViewItem
					.findViewById(R.id.txnCategoryIconText);

			TextView transactionDateView = (TextView) listViewItem
					.findViewById(R.id.txnDate);
			TextView accountIndicatorView = (TextView) listViewItem
					.findViewById(R.id.txnAccountName);
			TextView merchantNameView = (TextView) listViewItem
					.findViewById(R.id.txnMerchantName);
			TextView categoryNameView = (TextView) listViewItem
					.findViewById(R.id.txn_category_name);
			TextView amountIndicatorView = (TextView) listViewItem
					.findViewById(R.id.txnAmount);
			TextView noteView = (TextView) listViewItem.findViewById(R.id.txnNote);

			TextView messageView = (TextView) listViewItem.findViewById(R.id.txn_msg);
			TextView balanceAmountView = (TextView) listViewItem
					.findViewById(R.id.balance_amount);
			TextView refundReversalMsgView = (TextView) listViewItem
					.findViewById(R.id.refund_reversal_msg);
			View smsContainer = listViewItem.findViewById(R.id.sms_container);

			// Visible again for every row, whatever an earlier use of this recycled view did to
			// it.
			txnCatView.setVisibility(View.VISIBLE);

			UserTransaction usrTxn = txnList.get(pos);

			if (usrTxn.getTxnDate() != null) {
				transactionDateView.setText(SearchableActivity.this.dateFormat.format(usrTxn.getTxnDate()));
			} else {
				transactionDateView.setText("Unknown Date");
			}
			categoryIconView.setVisibility(View.VISIBLE);
			amountIndicatorView.setVisibility(View.VISIBLE);
			transactionDateView.setVisibility(View.VISIBLE);
			merchantNameView.setVisibility(View.VISIBLE);
			accountIndicatorView.setVisibility(View.VISIBLE);
			balanceAmountView.setVisibility(View.VISIBLE);
			indicatorView.setVisibility(View.VISIBLE);
			noteView.setVisibility(View.VISIBLE);
			refundReversalMsgView.setVisibility(View.GONE);

			if (StringUtils.isNotEmpty(usrTxn.getMsg())) {
				smsContainer.setVisibility(View.VISIBLE);
				// The "*" marks added by initializeData are stripped before highlighting, so only
				// the plain terms are passed on.
				messageView.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*", ""), usrTxn.getMsg()));
			} else {
				smsContainer.setVisibility(View.GONE);
			}
			// Balance notices show a "B" badge in the credit colour and put the balance where the
			// amount normally sits.
			if ("balance-notification".equalsIgnoreCase(usrTxn.getMsgSubType())) {
				merchantNameView.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*", ""), usrTxn.getAddress()));
				accountIndicatorView.setText(usrTxn.getAccountName(SearchableActivity.this.userAccountMap));
				categoryIconView.setVisibility(View.GONE);
				categoryIconTextView.setText("B");
				Utils.prepareIconBackground((LayerDrawable) categoryIconTextView
								.getBackground(), R.drawable.circle_dynamic_color,
						SearchableActivity.this.getResources().getColor(R.color.credit_color));

				categoryIconTextView.setVisibility(View.VISIBLE);
				categoryNameView.setText("Balance");
				amountIndicatorView.setText(Utils.getCurrencyFormat().format(usrTxn.getBalance()));

				balanceAmountView.setVisibility(View.GONE);
				amountIndicatorView
						.setTextColor(SearchableActivity.this.getResources().getColor(R.color.branevex_title_color));
				indicatorView.setVisibility(View.GONE);

			} else if (!"credit-transaction".equalsIgnoreCase(usrTxn.getMsgType()) && !"debit-transaction".equalsIgnoreCase(usrTxn.getMsgType())) {
				// Any message type other than credit or debit is drawn as a plain message, with an
				// "S" badge and the amount, account, balance and note hidden.
				merchantNameView.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*", ""), usrTxn.getAddress()));
				categoryIconView.setVisibility(View.GONE);
				categoryIconTextView.setText("S");
				Utils.prepareIconBackground((LayerDrawable) categoryIconTextView
								.getBackground(), R.drawable.circle_dynamic_color,
						SearchableActivity.this.getResources().getColor(R.color.debit_color));

				categoryIconTextView.setVisibility(View.VISIBLE);
				categoryNameView.setText("SMS");
				balanceAmountView.setVisibility(View.GONE);
				indicatorView.setVisibility(View.GONE);
				accountIndicatorView.setVisibility(View.GONE);
				amountIndicatorView.setVisibility(View.GONE);
				accountIndicatorView.setVisibility(View.GONE);
				noteView.setVisibility(View.GONE);
			} else {
				// Reached only for credit or debit types, so one of the two branches below always
				// sets merchantName.
				String merchantName = null;
				if ("debit-transaction".equalsIgnoreCase(usrTxn.getMsgType())) {
					merchantName = usrTxn.getMerchantName();
					// For debits, an empty name or "unknown" falls back to the receiver name, then
					// to "Unknown Receiver".
					if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
						merchantName = usrTxn.getReceiverName();
					}
					if (merchantName == null || merchantName.length() == 0) {
						merchantName = "Unknown Receiver";
					} else if (merchantName.equalsIgnoreCase("unknown")) {
						merchantName = "Unknown Receiver";
					}
				} else if ("credit-transaction".equalsIgnoreCase(usrTxn.getMsgType())) {
					// For credits the order is reversed: sender name first, then merchant name,
					// then "Unknown Sender".
					merchantName = usrTxn.getSenderName();
					if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
						merchantName = usrTxn.getMerchantName();
					}
					if (merchantName == null || merchantName.length() == 0) {
						merchantName = "Unknown Sender";
					} else if (merchantName.equalsIgnoreCase("unknown")) {
						merchantName = "Unknown Sender";
					}
				}
				if ("refund-reversal".equalsIgnoreCase(usrTxn.getTxnType())
						|| "cash-withdrawal-reversal".equalsIgnoreCase(usrTxn.getTxnType())) {
					refundReversalMsgView.setVisibility(View.VISIBLE);
				} else {
					refundReversalMsgView.setVisibility(View.GONE);
				}
				if (viewFilter != null && (viewFilter.getSelectedAccounts().size() > 0 || viewFilter.getSelectedLabels().size() > 0)) {
					indicatorView.setVisibility(View.VISIBLE);
					String systemLabel = usrTxn.getSystemLabel();
					if (StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business")) {
						indicatorView.setBackgroundColor(SearchableActivity.this
								.getResources().getColor(R.color.label_business_color));
					} else {
						indicatorView.setBackgroundColor(SearchableActivity.this
								.getResources().getColor(R.color.label_personal_color));
					}
				} else {
					indicatorView.setVisibility(View.GONE);
				}
				merchantNameView.setText(Utils.highlight(SearchableActivity.this, SearchableActivity.this.query.replaceAll("\\*", ""), merchantName));
				accountIndicatorView.setText(usrTxn.getAccountName(SearchableActivity.this.userAccountMap));
				categoryNameView.setText(MasterDataCache.getInstance(ctx).getCategoryName(usrTxn.getCategoryId()));

				Category categoryObj = MasterDataCache.getInstance(ctx).getCategoryMap().get(usrTxn.getCategoryId());
				Drawable iconDrawable = null;
				// Customised categories read their icon from a stored file; others look up a
				// bundled drawable by name.
				if (categoryObj != null && categoryObj.isCustomized()) {
					IconFileManager manager = new IconFileManager(ctx);
					String filename = "icon_cat_" + categoryObj.getIconFileName();
					File file = manager.getFile(filename, false);

					if (file != null && file.exists()) {
						iconDrawable = Drawable.createFromPath(file.getPath());
					}
				} else {
					// The character filter applies only to the icon file name. Example:
					// "food_drink" gives icon_cat_fooddrink. A missing category uses
					// icon_cat_unknown.
					String categoryName = "icon_cat_"
							+ (categoryObj != null ? categoryObj.getIconFileName()
							: "unknown").replaceAll("[^a-z0-9]+", "");
					int id = ctx.getResources().getIdentifier(categoryName, "drawable",
							ctx.getPackageName());
					// getIdentifier returns 0 when no drawable has that name, and then the unknown
					// icon below is used.
					if (id != 0) {
						iconDrawable = ctx.getResources().getDrawable(id);
					}
				}

				if (iconDrawable == null) {
					iconDrawable = ctx.getResources().getDrawable(R.drawable.icon_cat_unknown);
				}
				categoryIconView.setImageDrawable(iconDrawable);
				// Only file-based icons are resized to the device icon dimension.
				if (categoryObj != null && categoryObj.isCustomized()) {
					ViewGroup.LayoutParams layoutParams = categoryIconView.getLayoutParams();
					int dimension = Utils.getIconDimensionOnDevice(ctx, false, categoryIconView.getPaddingTop());
					layoutParams.width = dimension;
					layoutParams.height = dimension;
				}
				if (categoryObj != null) {
					Utils.prepareIconBackground((LayerDrawable) categoryIconView.getBackground(), R.drawable.circle_dynamic_color,
							categoryObj.getColorCode());
				}

				categoryIconTextView.setVisibility(View.GONE);

				boolean isCreditTxn = "credit-transaction".equalsIgnoreCase(usrTxn.getMsgType());
				boolean isCashForward = "debit-transaction".equalsIgnoreCase(usrTxn.getMsgType()) && "cash-forward".equalsIgnoreCase(usrTxn.getTxnType());
				double amountMultiplier;
				// A negative amount is shown as its absolute value, so -250 shows as 250. Credits
				// then get the debit or title colour, depending on AppConfig.enabled, and debits
				// get the credit colour.
				if (usrTxn.getAmount() < 0) {
					amountIndicatorView.setTextColor(SearchableActivity.this.getResources().getColor(isCreditTxn ? (AppConfig.enabled ? R.color.debit_color : R.color.card_title_text) : R.color.credit_color));
					amountMultiplier = -1.0 * usrTxn.getAmount();
				} else {
					// A cash-forward debit is shown negated and in the credit colour, so 100
					// appears as -100. Other positive amounts keep their sign.
					int multiplier = isCashForward ? -1 : 1;
					amountIndicatorView.setTextColor(SearchableActivity.this.getResources().getColor(isCreditTxn || isCashForward ? R.color.credit_color : (AppConfig.enabled ? R.color.debit_color : R.color.card_title_text)));
					amountMultiplier = multiplier * usrTxn.getAmount();
				}
				amountIndicatorView.setText(Utils.getCurrencyFormat().format(amountMultiplier));

				// The note stays visible only for automatic transactions.
				if (!"automatic".equalsIgnoreCase(usrTxn.getTxnType())) {
					noteView.setVisibility(View.GONE);
				}

				// Show the balance only when it is non-zero
				balanceAmountView.setVisibility(View.GONE);

				if (usrTxn.getBalance() != 0) {
					balanceAmountView.setVisibility(View.VISIBLE);
					balanceAmountView.setText(Utils.getCurrencyFormat().format(usrTxn.getBalance()));
				}
			}
			return listViewItem;
		}
	}
}
