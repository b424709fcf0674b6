/*
 * Lists the transactions returned by the transfer-in query, grouped under month headers that show
 * each month's total. loadData fetches the rows, fills dates with one month start per distinct
 * month, and buckets the rows in transactionsByMonth under a "MMM yyyy" key. refreshView turns
 * these into header positions and totals for a SectionHeaderAdapter, which wraps the
 * TransactionListAdapter holding the rows. refreshView draws whatever loadData last left in these
 * fields, and shows an explanatory empty state when there are no rows.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SectionHeaderAdapter;
import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.adapters.TransactionListAdapter;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the transactions marked as transfer-ins, grouped by month.
 */
public class TransferInsTransactionsFragment extends BaseFragment {

    /** The transactions list view. */
    private ListView listView;

    /** The transactions listed in this fragment */
    List<UserTransaction> transactions;

    /** the transaction list adapter */
    private TransactionListAdapter adapter;

    private Context context;

    /** The accounts for this user. */
    private List<UserAccount> accounts;

    private View noDataLayout;

    private TextView noDataMainText;

    private TextView noDataSubText;

    private View mainLayout;

    SectionHeaderAdapter<UserTransaction> sectionAdapter;

    /**
     * Holds month starts in the reverse of the order in which each month first appears, because
     * loadData inserts at index 0. refreshView walks the list backwards to restore first-seen
     * order.
     */
    private ArrayList<Date> dates = new ArrayList<Date>();
    /**
     * Keyed by the "MMM yyyy" text of a transaction date, so refreshView finds a month only when
     * PeriodFormatter's month text has that same form.
     */
    private Map<String, List<UserTransaction>> transactionsByMonth = new HashMap<String, List<UserTransaction>>();

    /**
     * Opens AddNeoTransactionActivity with a "source" extra equal to this tab's label.
     */
    public void addTxn(View v) {
        Intent intent = new Intent(getActivity(), AddNeoTransactionActivity.class);
        intent.putExtra("source", "TRANSFER INS");
        startActivity(intent);
    }

    @Override
    protected final void loadData() {
        ConnectionSource db = getConnection();
        if (db != null) {
            try {
                // Both collections are cleared first so that repeated loads do not append to the
                // previous months.
                transactionsByMonth.clear();
                dates.clear();
                UserTransactionDao dao = DaoFactory.getUserTransactionDao(db, true);
                // Both date bounds are null. The order of the returned list decides the order of
                // the months on screen.
                transactions = dao.getTransferInsTxnList(null, null);
                if (!transactions.isEmpty()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
                    UserAccountDao accountsDao = DaoFactory.getUserAccountDao(db, true);
                    accounts = accountsDao.queryForAll();
                    for (UserTransaction txn : transactions) {
                        Date period = DateUtils.startOfMonth(txn.getTxnDate());
                        // contains compares Date values, so several transactions in the same month
                        // add only one month-start entry.
                        if (!dates.contains(period)) {
                            dates.add(0, period);
                        }

                        String month = sdf.format(txn.getTxnDate());
                        List<UserTransaction> monthList = transactionsByMonth.get(month);
                        if (monthList == null) {
                            monthList = new ArrayList<UserTransaction>();
                            transactionsByMonth.put(month, monthList);
                        }
                        monthList.add(txn);
                    }
                }

            } catch (Exception e) {
                // The exception is logged and swallowed, and refreshView then renders whatever the
                // fields currently hold.
                Log.e(BaseFragment.class.getSimpleName(), "error initializing transactions for income", e);
            }
        }

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_transactions_income, container, false);

        listView = (ListView) v.findViewById(R.id.transactionList);
        loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);

        // Initialize message field to show list is empty
        noDataLayout = v.findViewById(R.id.no_data_layout);
        noDataMainText = (TextView) v.findViewById(R.id.no_data_main_text);
        noDataSubText = (TextView) v.findViewById(R.id.no_data_sub_text);
        mainLayout = v.findViewById(R.id.main_layout);

        return v;

    }

    @Override
    public final void refreshView() {
        if (getActivity() == null) {
            return;
        }

        // A null or empty list replaces the main layout with the no-data layout and its
        // instructions.
        if ((transactions == null) || transactions.isEmpty()) {
            mainLayout.setVisibility(View.GONE);
            noDataMainText.setText("To mark a transaction under TransferIn, go to Add/Edit transaction");
            noDataSubText.setText("Any transaction you mark as TransferIn shows up here.");
            noDataLayout.setVisibility(View.VISIBLE);
        } else {

            noDataLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);

            // The adapter is given its own copy of the rows rather than the list that loadData
            // reassigns.
            List<UserTransaction> changed = new ArrayList<UserTransaction>();
            if (transactions != null) {
                changed.addAll(transactions);
            }

            // Indexes each account by id, then attaches every account that has a parent id to that
            // parent through addLinkedAccount. A parent id with no matching account is ignored.
            Map<String, UserAccount> accountsMap = new CaseInsensitiveMap<UserAccount>();
            if (accounts != null) {
                // assign linked accounts
                for (UserAccount a : accounts) {
                    accountsMap.put(a.getId(), a);
                }
                for (UserAccount a : accountsMap.values()) {
                    String pid = a.getParentAccountId();
                    if (pid == null) {
                        continue;
                    }
                    UserAccount p = accountsMap.get(pid);
                    if (p != null) {
                        p.addLinkedAccount(a);
                    }
                }
            }

            // section header positions and monthly totals
            int count = 0;
            Map<String, Integer> positions = new HashMap<String, Integer>();
            Map<Integer, String> tags = new HashMap<Integer, String>();
            // Walking dates from the end yields months in first-seen order. Each header sits just
            // before its rows, so a month's position is the number of headers and rows above it.
            // With 3 rows in the first month and 2 in the second, the positions are 0 and 4 and
            // count ends at 7. Headers line up only if the transactions arrive grouped by month in
            // that same order.
            for (int x = dates.size() - 1; x >= 0; x--) {
                Date dt = dates.get(x);
                String month = PeriodFormatter.format("month", dt, null);
                List<UserTransaction> monthList = transactionsByMonth.get(month);

                double amount = 0;
                // A month whose text key is missing from transactionsByMonth gets no header and
                // adds nothing to count.
                if (monthList != null) {
                    for (UserTransaction utx : monthList) {
                        amount += utx.getAmount();
                    }

                    positions.put(month, count);
                    // The tag stored at a header position is that month's summed amount, formatted
                    // without decimals.
                    tags.put(Integer.valueOf(count), Utils.getCurrencyFormatNoDecimals().format(amount));
                    count += (1 + monthList.size());
                }
            }

            // reuse the existing adapters
            if ((adapter != null) && (sectionAdapter != null)) {
                // On later refreshes the existing adapters receive the new sections and rows, are
                // reattached to the list and notified, instead of being rebuilt.
                sectionAdapter.setSections(positions, tags);
                adapter.setData(changed, accountsMap);
                listView.setAdapter(sectionAdapter);
                adapter.notifyDataSetChanged();
                sectionAdapter.notifyDataSetChanged();
                sectionAdapter.notifyDataSetInvalidated();
            } else {
                // we are creating listview first time
                adapter = new TransactionListAdapter(getActivity(), changed, accountsMap);
                sectionAdapter = new SectionHeaderAdapter<UserTransaction>(getActivity(), adapter, R.layout.reimbursed_transaction_header_item,
                        R.id.txn_head_name_tv, positions, R.id.txn_head_amount_tv, tags);
                listView.setAdapter(sectionAdapter);
                sectionAdapter.notifyDataSetChanged();
            }

            listView.setOnItemClickListener(new TransferItemClickListener(this));
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public final String getTabLabel() {
        // Same text as the "source" extra that addTxn sends.
        return "TRANSFER INS";
    }

}
