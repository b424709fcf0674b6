/*
 * Shows reimbursed spend transactions grouped into month sections, with swipe handling and an undo
 * snackbar. loadData fetches the reimbursed transactions and fills months and transactionsByMonth.
 * refreshView then drops empty months, computes header positions and totals with
 * updateSectionIndexes, and hands those maps to a SectionedRecyclerAdapter that wraps an
 * AccountTransactionAdapter. toTransactionIndex uses the same header positions to map a list
 * position back to a transaction index. The host must be a ReimbursementsActivity, since
 * onCreateView casts to it.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SectionedRecyclerAdapter;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.ReimbursementsActivity;
import com.branevex.adapters.AccountTransactionAdapter;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.touch.SwipeToUndoCallback;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReimbursedTransactionFragment extends BaseFragment {

	private TextView mainText;
	private TextView subText;
	private List<UserTransaction> reimbursedTransactions = new ArrayList<UserTransaction>();

	View noDataLayout;

	RecyclerView transactionList;
	List<UserTransaction> transactions;
	SectionedRecyclerAdapter<UserTransaction> sectionAdapter;
	AccountTransactionAdapter adapter;
	/**
	 * Start-of-month dates, one per month that has transactions; updateSectionIndexes walks this
	 * list from the end.
	 */
	ArrayList<Date> months = new ArrayList<Date>();
	/**
	 * Keyed by month label; loadData formats with MMM yyyy while the other methods use
	 * PeriodFormatter with month, so both must give the same text for lookups to find a list.
	 */
	Map<String, List<UserTransaction>> transactionsByMonth = new HashMap<String, List<UserTransaction>>();
	UserTransaction selectedTransaction = null;
	private ItemTouchHelper swipeHelper;
	/**
	 * Only entries with non-negative keys are collected by getPositionedTransactions.
	 */
	HashMap<Integer, UserTransaction> transactionsByPosition = new HashMap<Integer, UserTransaction>();
	Snackbar undoSnackbar;
	/**
	 * Header position per month label; sectionAdapter holds this same map, so clearing and
	 * refilling it changes what the adapter sees.
	 */
	Map<String, Integer> sectionPositions = new HashMap<String, Integer>();
	boolean isUndoPending = false;
	Map<String, Integer> sectionCounts = new HashMap<String, Integer>();
	boolean isRefreshing = false;
	/**
	 * Accounts by id, looked up without regard to case.
	 */
	Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();
	/**
	 * Formatted section totals keyed by header position, also shared with sectionAdapter.
	 */
	Map<Integer, String> sectionAmounts = new ConcurrentHashMap<Integer, String>();
	private List<UserAccount> accounts;
	boolean hasSections = false;
	View.OnClickListener undoClickListener = new UndoClickListener(this);

	/**
	 * drop months that have no transactions
	 */
	private void removeEmptyMonths() {
		// Removing through the iterator avoids a ConcurrentModificationException while walking
		// months.
		for (Iterator<Date> it = months.iterator(); it.hasNext();) {
			Date month = it.next();
			String sectionName = PeriodFormatter.format("month", month, null);
			List<UserTransaction> txnList = this.transactionsByMonth.get(sectionName);
			if (txnList == null || txnList.isEmpty()) {
				it.remove();
				this.transactionsByMonth.remove(sectionName);
			}
		}
	}

	static void startUpdateTask(ReimbursedTransactionFragment fragment, ArrayList list) {
		// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing on
		// the default serial executor.
		new UpdateTransactionsTask(fragment, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	// transactions stored under a non-negative position
	static ArrayList<UserTransaction> getPositionedTransactions(ReimbursedTransactionFragment fragment) {
		ArrayList<UserTransaction> list = new ArrayList<UserTransaction>();
		// The result follows HashMap iteration order, not position order.
		for (Map.Entry<Integer, UserTransaction> entry : fragment.transactionsByPosition.entrySet()) {
			if (entry.getKey() >= 0) {
				list.add(entry.getValue());
			}
		}
		return list;
	}

	/**
	 * Each header takes one row before its transactions. For months with 3 and then 2
	 * transactions, the first header is at 0 and its rows are 1 to 3. sectionId becomes 0 + 1 + 3
	 * = 4, so the second header is at 4 and its rows are 5 and 6. Each header position is stored
	 * with its formatted total.
	 */
	final void updateSectionIndexes() {
		double amount;
		int sectionId = 0;
		List<UserTransaction> txnList;
		String sectionName;

		if (this.sectionAmounts != null) {
			this.sectionAmounts.clear();
		}
		if (this.sectionPositions != null) {
			this.sectionPositions.clear();
		}
		for (int i = months.size() - 1; i >= 0; i--) {
			Date month = months.get(i);
			sectionName = PeriodFormatter.format("month", month, null);
			txnList = this.transactionsByMonth.get(sectionName);
			if (txnList != null) {
				amount = 0;
				for (UserTransaction txn : txnList) {
					amount = amount + txn.getAmount();
				}
				this.sectionPositions.put(sectionName, sectionId);
				this.sectionAmounts.put(sectionId, Utils.getCurrencyFormatNoDecimals().format(amount));
				sectionId = sectionId + 1 + txnList.size();
			}
		}
	}

	static void showUndoSnackbar(ReimbursedTransactionFragment fragment) {
		// Duration 0 is Snackbar.LENGTH_LONG.
		fragment.undoSnackbar = Snackbar.make(fragment.transactionList, fragment.getString(R.string.marked_not_reimbursed), 0)
				.setAction(fragment.getString(R.string.undo), fragment.undoClickListener);
		fragment.undoSnackbar.setActionTextColor(-1);
		View view = fragment.undoSnackbar.getView();
		view.setTag("section");
		view.setBackgroundColor(-12303292);
		// The attach-state listener lets the fragment react when the snackbar view is attached or
		// removed.
		fragment.undoSnackbar.getView().addOnAttachStateChangeListener(new SnackbarAttachListener(fragment));
		fragment.undoSnackbar.show();
	}

	// converts a list position to a transaction index by skipping the section headers before it
	public final int toTransactionIndex(int listPosition) {
		int txnPosition;
		int sections;

		sections = 0;

		for (Map.Entry<String, Integer> entry : this.sectionPositions.entrySet()) {
			if (entry.getValue() < listPosition) {
				sections++;
			}
		}
		txnPosition = listPosition - sections;

		return txnPosition;
	}

	@Override
	protected final void loadData() {
		UserTransactionDao userTransactionDao;
		UserAccountDao userAccountDao;
		List<UserTransaction> txnList;
		ConnectionSource connSource;
		SimpleDateFormat sectionDf;
		Date sectionDate;
		String sectionName;

		connSource = getConnection();
		// With no connection, the previously loaded data is left unchanged.
		if (connSource != null) {
			try {
				this.transactionsByMonth.clear();
				this.months.clear();
				if (transactionsByPosition != null) {
					transactionsByPosition.clear();
				}

				userTransactionDao = DaoFactory.getUserTransactionDao(connSource, true);
				// Null bounds are passed, so no date range is applied here.
				txnList = userTransactionDao.getReimbursedSpendList(null, null);
				this.reimbursedTransactions = txnList;

				if (this.reimbursedTransactions.isEmpty() == false) {
					sectionDf = new SimpleDateFormat("MMM yyyy");
					userAccountDao = DaoFactory.getUserAccountDao(connSource, true);
					this.accounts = userAccountDao.queryForAll();
					for (UserTransaction txn : this.reimbursedTransactions) {
						sectionDate = DateUtils.startOfMonth(txn.getTxnDate());
						if (this.months.contains(sectionDate) == false) {
							// Inserting at index 0 stores months in reverse order of first
							// appearance; updateSectionIndexes walks from the end, so sections
							// follow the order the DAO returned.
							this.months.add(0, sectionDate);
						}
						sectionName = sectionDf.format(txn.getTxnDate());
						txnList = this.transactionsByMonth.get(sectionName);
						if (txnList == null) {
							txnList = new ArrayList<UserTransaction>();
							this.transactionsByMonth.put(sectionName, txnList);
						}
						txnList.add(txn);
					}
				}
			} catch (Exception ex) {
				Log.e("ReimbursedTxnFragment", "error initializing transactions for reimbursements", ex);
				// An empty list makes refreshView show the no-data layout, though months and the
				// month map may keep groups built before the failure.
				this.reimbursedTransactions = new ArrayList<UserTransaction>();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root;

		((BaseActivity) getActivity()).setShowReimbursed(false);
		((BaseActivity) getActivity()).setShowPinLock(false);
		getActivity().supportInvalidateOptionsMenu();
		getActivity().setTitle(getString(R.string.reimbursed));
		((BaseActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel_light);

		root = inflater.inflate(R.layout.fragment_transactions_reimbursement, container, false);
		this.loadingBar = root.findViewById(R.id.loading_bar);
		this.noDataLayout = root.findViewById(R.id.no_data_layout);
		transactionList = (RecyclerView) root.findViewById(R.id.transactionList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		transactionList.setLayoutManager(layoutManager);
		mainText = (TextView) root.findViewById(R.id.reimbursement_main_text);
		subText = (TextView) root.findViewById(R.id.reimbursement_sub_text);

		((ReimbursementsActivity) getActivity()).setShowReimbursableListener(new ReimbursableListener(this));
		return root;
	}

	@Override
	public final void refreshView() {
		final Activity ctx;

		ctx = getActivity();
		if (ctx == null) {
			return;
		}

		// The no-data texts are set and the list adapters are left as they were.
		if (this.reimbursedTransactions == null || this.reimbursedTransactions.isEmpty()) {
			this.noDataLayout.setVisibility(View.VISIBLE);
			mainText.setText(getString(R.string.no_data_main_text));
			subText.setText(getString(R.string.no_data_sub_text));
			return;
		}

		this.noDataLayout.setVisibility(View.GONE);

		transactions = new ArrayList<UserTransaction>();

		if (reimbursedTransactions != null) {
			transactions.addAll(reimbursedTransactions);
		}

		// The account map is rebuilt on every refresh from the accounts loaded in loadData.
		if (accountsById.isEmpty() == false) {
			accountsById.clear();
		}

		if (this.accounts != null) {
			for (UserAccount acc : accounts) {
				accountsById.put(acc.getId(), acc);
			}

			// Runs after the map is filled, so a parent is found wherever it sits in the list;
			// each child is added to its parent's linked accounts.
			for (UserAccount acc : accountsById.values()) {
				String parentAccountId = acc.getParentAccountId();
				if (parentAccountId != null) {
					UserAccount pAcc = accountsById.get(parentAccountId);
					if (pAcc != null) {
						pAcc.addLinkedAccount(acc);
					}
				}
			}
		}

		// Must run before updateSectionIndexes so that removed months get no header or total.
		this.removeEmptyMonths();
		this.updateSectionIndexes();

		// Later refreshes reuse the adapters and only swap their data; the first refresh creates
		// them along with the swipe helper and section listener.
		if (this.adapter != null && this.sectionAdapter != null) {
			this.sectionAdapter.setHeaders(sectionPositions, sectionAmounts);
			this.adapter.setData(transactions, accountsById);
			transactionList.setAdapter(sectionAdapter);
			this.adapter.notifyDataSetChanged();
			this.sectionAdapter.notifyDataSetChanged();
		} else {
			this.adapter = new AccountTransactionAdapter(getActivity(), transactions, accountsById);
			this.sectionAdapter = new SectionedRecyclerAdapter<UserTransaction>(getActivity(), adapter,
					R.layout.reimbursed_transaction_header_item, R.id.txn_head_name_tv, sectionPositions,
					R.id.txn_head_amount_tv, sectionAmounts);
			transactionList.setAdapter(sectionAdapter);
			this.sectionAdapter.notifyDataSetChanged();

			// The swipe helper is attached only once, when the adapters are first created.
			ItemTouchHelper.Callback callback = new SwipeToUndoCallback(getActivity(), sectionAdapter, false);
			swipeHelper = new ItemTouchHelper(callback);
			swipeHelper.attachToRecyclerView(transactionList);

			this.sectionAdapter.setSwipeListener(new SectionClickListener(this));
		}
	}

	@Override
	public final String getTabLabel() {
		return getString(R.string.reimbursed);
	}
}
