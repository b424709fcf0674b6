/*
 * Lists reimbursable spend transactions grouped under month header rows in a RecyclerView, with a
 * net total above the list. loadData queries the database and fills reimbursableSpends,
 * monthDates, transactionsByMonth and totalAmount. refreshView, which relies on what loadData
 * filled, then rebuilds the account lookup, prunes empty months, computes header rows and totals,
 * and creates or updates the adapters. The header maps are shared with SectionedRecyclerAdapter,
 * and toItemPosition uses headerPositions to turn a list position into a transaction index.
 * Swipes, undo and snackbar state are handed to listener classes built with this fragment, and
 * marking runs in MarkReimbursedTask.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.ReimbursementsActivity;
import com.branevex.adapters.AccountTransactionAdapter;
import com.branevex.cache.CaseInsensitiveMap;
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

/**
 * Fragment to show reimbursement tab
 */
public class ReimbursementTransactionFragment extends BaseFragment {

    private static final String TAG = "ReimbTxnFragment";

    /**
     * Result of the last reimbursable-spend query; it is null until loadData runs, and refreshView
     * treats null or empty as the no-data state.
     */
    private List<UserTransaction> reimbursableSpends;

    private List<UserAccount> accounts;

    /**
     * Rebuilt in refreshView from accounts, keyed by account id, and passed to the transaction
     * adapter for lookups.
     */
    Map<String, UserAccount> accountsById;

    View noDataLayout;

    TextView netAmountText;

    RecyclerView transactionList;

    AccountTransactionAdapter transactionAdapter;

    SectionedRecyclerAdapter<UserTransaction> headerAdapter;

    public FloatingActionButton addButton;

    private ItemTouchHelper itemTouchHelper;

    boolean pendingReload;

    List<UserTransaction> displayedTxns;

    boolean selectionActive;

    Map<String, Integer> monthIndexes;

    /**
     * Start-of-month dates, one per distinct month, kept in reverse of the order in which months
     * first appear in the query results.
     */
    private ArrayList<Date> monthDates;

    /**
     * Transactions grouped per month key; a month's list keeps the query order of its
     * transactions.
     */
    Map<String, List<UserTransaction>> transactionsByMonth;
    /**
     * Month key mapped to the list position of its header row; computeHeaderPositions clears and
     * refills this same map object rather than replacing it.
     */
    Map<String, Integer> headerPositions;

    /**
     * Sum of the amounts of all loaded spends, reset at each load and adjusted afterwards through
     * updateNetAmount.
     */
    double totalAmount;

    boolean hasPendingUndo;

    /**
     * Header position mapped to that month's formatted total, filled alongside headerPositions.
     */
    Map<Integer, String> headerAmounts;

    Snackbar undoSnackbar;

    UserTransaction pendingTxn;

    /**
     * Transactions keyed by position, cleared at each load; getSwipedTransactions reads it.
     */
    HashMap<Integer, UserTransaction> transactionsByPosition;

    View.OnClickListener undoClickListener;

    View netAmountContainer;

    public ReimbursementTransactionFragment() {
        super();

        monthDates = new ArrayList<Date>();
        transactionsByMonth = new HashMap<String, List<UserTransaction>>();
        headerPositions = new HashMap<String, Integer>();
        pendingTxn = null;
        transactionsByPosition = new HashMap<Integer, UserTransaction>();
        pendingReload = false;
        displayedTxns = new ArrayList<UserTransaction>();
        selectionActive = false;
        monthIndexes = new HashMap<String, Integer>();
        accountsById = new CaseInsensitiveMap<>();

        headerAmounts = new ConcurrentHashMap<Integer, String>();
        hasPendingUndo = false;

        // Built once and reused as the undo action of every snackbar from showUndoSnackbar.
        undoClickListener = new UndoReimbursedClickListener(this);
    }

    /**
     * Uses the iterator's own remove so entries can be dropped during the walk without a
     * ConcurrentModificationException, and removes the date and its map key together so the two
     * collections stay in step.
     */
    final void removeEmptyMonths() {
        Iterator<Date> iterator = monthDates.iterator();

        while (iterator.hasNext()) {
            Date month = iterator.next();

            String prefKey = PeriodFormatter.format("month", month, null);

            List<UserTransaction> txnList = transactionsByMonth.get(prefKey);

            if (txnList == null || txnList.isEmpty()) {
                iterator.remove();
                transactionsByMonth.remove(prefKey);
            }
        }
    }

    /**
     * Example: a total of 500 with a 120 transaction and add false becomes 380, shown without
     * decimals.
     */
    void updateNetAmount(UserTransaction txn, boolean add) {
        if (add) {
            totalAmount += txn.getAmount();
        } else {
            totalAmount -= txn.getAmount();
        }
        netAmountText.setText(Utils.getCurrencyFormatNoDecimals().format(totalAmount));
    }

    ArrayList<UserTransaction> getSwipedTransactions() {
        // A new list is built on each call, so callers can change it without touching
        // transactionsByPosition; its order follows HashMap iteration, not list position.
        ArrayList<UserTransaction> swipedTxns = new ArrayList<UserTransaction>();
        // only entries recorded at non-negative positions are taken
        for (Map.Entry<Integer, UserTransaction> entry : transactionsByPosition.entrySet()) {
            if (entry.getKey() >= 0) {
                swipedTxns.add(entry.getValue());
            }
        }
        return swipedTxns;
    }

    /**
     * Each month takes one header row followed by one row per transaction. Example: months with 3
     * and 2 transactions give headers at 0 and 4, with transactions at 1 to 3 and 5 to 6.
     */
    final void computeHeaderPositions() {
        if (headerAmounts != null) {
            headerAmounts.clear();
        }

        if (headerPositions != null) {
            headerPositions.clear();
        }

        int index = 0;

        // Walks from the end because loadData inserts new months at the front, so headers come out
        // in the order months first appear in the query.
        for (int month = monthDates.size() - 1; month >= 0; month--) {
            Date date = monthDates.get(month);

            String key = PeriodFormatter.format("month", date, null);

            List<UserTransaction> txns = transactionsByMonth.get(key);

            if (txns == null) {
                continue;
            }

            // Amounts are summed as doubles and only formatted for display, so the header total
            // shows no decimals.
            double totalMonthlyAmt = 0;

            for (UserTransaction txn : txns) {
                totalMonthlyAmt += txn.getAmount();
            }

            headerPositions.put(key, index);
            headerAmounts.put(index, Utils.getCurrencyFormatNoDecimals().format(totalMonthlyAmt));
            index += (txns.size() + 1);
        }
    }

    /**
     * A new snackbar is built on each call; the attach-state listener is told when its view
     * attaches to or detaches from the window.
     */
    void showUndoSnackbar() {
        undoSnackbar = Snackbar.make(transactionList, getString(R.string.marked_reimbursed), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), undoClickListener);
        undoSnackbar.setActionTextColor(Color.WHITE);
        undoSnackbar.getView().setBackgroundColor(Color.DKGRAY);
        undoSnackbar.getView().addOnAttachStateChangeListener(new UndoSnackbarStateListener(this));
        undoSnackbar.show();
    }

    // maps a list position to a transaction index by skipping the header rows above it
    public final int toItemPosition(int position) {
        // Only a count is taken, so HashMap order does not matter. Example with headers at 0 and
        // 4: position 5 has both headers above it and gives 3, while position 2 has one and gives
        // 1.
        int offSet = 0;
        for (Map.Entry<String, Integer> entry : headerPositions.entrySet()) {
            if (entry.getValue() < position) {
                offSet++;
            }
        }
        return position - offSet;
    }

    protected final void markReimbursed(ArrayList<UserTransaction> pendingTxn) {
        // THREAD_POOL_EXECUTOR lets several of these tasks run in parallel instead of queueing on
        // AsyncTask's serial executor.
        new MarkReimbursedTask(this, pendingTxn).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addTxn(View v) {
        Intent intent = new Intent(getActivity(), AddNeoTransactionActivity.class);
        // The source extra carries the reimbursable label to the add screen.
        intent.putExtra("source", getString(R.string.reimbursable));
        startActivity(intent);
    }

    @Override
    protected final void loadData() {
        ConnectionSource connectionSource = getConnection();
        // Without a connection the earlier lists, total and months are left as they were.
        if (connectionSource == null) {
            return;
        }
        try {
            // Cleared first so a reload does not add months or transactions a second time.
            transactionsByMonth.clear();
            monthDates.clear();
            if (transactionsByPosition != null) {
                transactionsByPosition.clear();
            }

            reimbursableSpends = DaoFactory.getUserTransactionDao(connectionSource, true)
                    .getReimbursableSpendList(null, null);

            totalAmount = 0;

            if (!reimbursableSpends.isEmpty()) {
                // formatter used to key transactions by month
                SimpleDateFormat headerDateformat = new SimpleDateFormat("MMM yyyy");
                // Accounts are queried only when there are spends to show.
                accounts = DaoFactory.getUserAccountDao(connectionSource, true).queryForAll();

                for (UserTransaction txn : reimbursableSpends) {

                    totalAmount += txn.getAmount();

                    Date txnDate = DateUtils.startOfMonth(txn.getTxnDate());

                    // contains uses Date equality, so two transactions share a month entry only
                    // when startOfMonth returns equal dates for them.
                    if (!monthDates.contains(txnDate)) {
                        monthDates.add(0, txnDate);
                    }

                    // Keyed by the transaction date formatted as month and year, so any two days
                    // of the same month share one list.
                    String monthKey = headerDateformat.format(txn.getTxnDate());
                    List<UserTransaction> monthSpends = transactionsByMonth.get(monthKey);

                    if (monthSpends == null) {
                        monthSpends = new ArrayList<UserTransaction>();
                        transactionsByMonth.put(monthKey, monthSpends);
                    }

                    monthSpends.add(txn);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "error initializing transactions for reimbursements", e);
            // An empty list makes refreshView show the no-data layout.
            reimbursableSpends = new ArrayList<UserTransaction>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The casts below require the host to be a BaseActivity and also a ReimbursementsActivity;
        // any other host throws ClassCastException.
        View rootView = inflater.inflate(R.layout.fragment_transactions_reimbursement, container, false);
        ((BaseActivity) getActivity()).setShowReimbursed(true);
        ((BaseActivity) getActivity()).setShowPinLock(true);
        // Rebuilds the options menu after the two activity flags above are set.
        getActivity().supportInvalidateOptionsMenu();
        getActivity().setTitle(getString(R.string.reimbursements));
        ((BaseActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_light);

        addButton = (FloatingActionButton) rootView.findViewById(R.id.add_button);
        netAmountContainer = rootView.findViewById(R.id.net_amt_container);
        loadingBar = rootView.findViewById(R.id.loading_bar);
        noDataLayout = rootView.findViewById(R.id.no_data_layout);
        netAmountText = (TextView) rootView.findViewById(R.id.reimbursable_amount_net);

        transactionList = (RecyclerView) rootView.findViewById(R.id.transactionList);

        // Fixed size lets RecyclerView skip a full relayout when the items change.
        transactionList.setHasFixedSize(true);
        transactionList.setItemAnimator(new DefaultItemAnimator());

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transactionList.setLayoutManager(mLayoutManager);

        ((ReimbursementsActivity) getActivity()).setShowReimbursedListener(new ShowReimbursedClickHandler(this));
        return rootView;
    }

    @Override
    public final void refreshView() {
        // skip when the fragment is no longer attached to an activity
        if (getActivity() == null) {
            return;
        }

        if (reimbursableSpends == null || reimbursableSpends.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            netAmountContainer.setVisibility(View.GONE);
            // The zero total is formatted the same way as a real total.
            netAmountText.setText(Utils.getCurrencyFormatNoDecimals().format(0L));
        } else {
            netAmountContainer.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            netAmountText.setText(Utils.getCurrencyFormatNoDecimals().format(totalAmount));

            if (!displayedTxns.isEmpty()) {
                // The same list object is cleared and refilled each time, so the adapter built
                // around it on the first pass keeps the current rows.
                displayedTxns.clear();
            }

            if (reimbursableSpends != null) {
                displayedTxns.addAll(reimbursableSpends);
            }

            if (!accountsById.isEmpty()) {
                accountsById.clear();
            }

            if (accounts != null) {
                for (UserAccount account : accounts) {
                    accountsById.put(account.getId(), account);
                }

                // Children are linked in a second pass, after every account is in the map, so a
                // parent found later in the list is still matched.
                for (UserAccount account : accountsById.values()) {
                    String parentId = account.getParentAccountId();

                    if (parentId == null) {
                        continue;
                    }

                    UserAccount parentAccount = accountsById.get(parentId);
                    if (parentAccount != null) {
                        parentAccount.addLinkedAccount(account);
                    }
                }
            }

            // Pruning comes before computing positions so that no header is made for a month with
            // no rows.
            removeEmptyMonths();

            computeHeaderPositions();

            // The adapters and the ItemTouchHelper are built only once, so swipes are not handled
            // by more than one attached helper.
            if (transactionAdapter == null || headerAdapter == null) {
                transactionAdapter =
                        new AccountTransactionAdapter(getActivity(), displayedTxns, accountsById);
                headerAdapter =
                        new SectionedRecyclerAdapter<UserTransaction>(this, getActivity(), transactionAdapter,
                                R.layout.reimbursable_transaction_header_item,
                                R.id.txn_head_name_tv,
                                headerPositions,
                                R.id.txn_head_amount_tv,
                                headerAmounts,
                                transactionsByMonth,
                                R.id.head_amount_tv);
                transactionList.setAdapter(headerAdapter);
                headerAdapter.notifyDataSetChanged();

                itemTouchHelper = new ItemTouchHelper(new SwipeToUndoCallback(getActivity(), headerAdapter, true));
                itemTouchHelper.attachToRecyclerView(transactionList);

                headerAdapter.setSwipeListener(new ReimbursementSwipeListener(this));
            } else {
                // Later refreshes reuse the adapters and hand them the refilled header maps and
                // transaction list.
                headerAdapter.setHeaders(headerPositions, headerAmounts);
                transactionAdapter.setTransactions(displayedTxns, accountsById);
                transactionList.setAdapter(headerAdapter);
                transactionAdapter.notifyDataSetChanged();
                headerAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public final String getTabLabel() {
        // The tab shows the same reimbursable label that addTxn passes as the source.
        return getString(R.string.reimbursable);
    }

}
