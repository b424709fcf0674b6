/*
 * Shows all income transactions grouped into month sections, each headed by that month's total,
 * and switches to an empty-state layout when there is no income. loadData runs the query and fills
 * two shared fields: transactionsByMonth, keyed by yyyyMM, and dates, which holds the first day of
 * each key's month. refreshView needs the views bound in onCreateView. It walks dates, finds each
 * month's list again by formatting the date as yyyyMM, flattens those lists into one row list, and
 * records header positions for SectionHeaderAdapter, which wraps TransactionListAdapter. Both
 * adapters are created on the first refresh and reused on later ones.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SectionHeaderAdapter;
import com.branevex.Utils;
import com.branevex.adapters.TransactionListAdapter;
import com.branevex.activities.AddNeoTransactionActivity;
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

public class IncomeTransactionsFragment extends BaseFragment {

    private ListView transactionList;
    private TransactionListAdapter adapter;

    SectionHeaderAdapter<UserTransaction> headerAdapter;
    private List<UserAccount> accounts;

    private static final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy");
    /**
     * Turns a month key with 01 appended back into that month's first day, giving loadData the
     * Date it stores in dates.
     */
    private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyyMM");
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

    /**
     * Holds one entry per month key, added in the order each key is first seen in the query
     * results. That order becomes the section order in refreshView, and nothing here sorts it.
     */
    private ArrayList<Date> dates = new ArrayList<Date>();
    /**
     * Maps each yyyyMM month key to that month's income rows. loadData fills it and refreshView
     * reads it.
     */
    private Map<String, List<UserTransaction>> transactionsByMonth = new HashMap<String, List<UserTransaction>>();
    
    private View noDataLayout;
    private View mainLayout;

    /**
     * Starts AddNeoTransactionActivity with the extra source set to INCOME. The view argument is
     * not read.
     */
    public void addTxn(View view) {
        Intent intent = new Intent(getActivity(), AddNeoTransactionActivity.class);
        intent.putExtra("source", "INCOME");
        startActivity(intent);
    }

    @Override
    protected final void loadData() {
        ConnectionSource connection = getConnection();
        if (connection != null) {
            try {
                // Both collections are cleared only when a connection exists. Without a
                // connection, the data from the previous load stays in place.
                dates.clear();
                transactionsByMonth.clear();
                
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection, true);
                // Both period bounds are passed as null here, whereas the period-based fragments
                // pass begDate and endDate.
                List<UserTransaction> incomeTransactions = txnDao.getIncomeTransactions(null, null);
                if (incomeTransactions.isEmpty()) {
                    // Returning here leaves both collections empty, so refreshView shows the
                    // no-data layout. accounts keeps whatever value it held before.
                    return;
                }
                
                UserAccountDao accountDAO = DaoFactory.getUserAccountDao(connection, true);
                accounts = accountDAO.queryForAll();

                for (UserTransaction inTxn : incomeTransactions) {
                    try {
                        // Day, year and month are formatted as text and parsed back to ints so
                        // that the month can be shifted below.
                        String dayStr = dayFormat.format(inTxn.getTxnDate());
                        String yearStr = yearFormat.format(inTxn.getTxnDate());
                        String monthStr = monthFormat.format(inTxn.getTxnDate());
                        int day = Integer.parseInt(dayStr);
                        int year = Integer.parseInt(yearStr);
                        int month = Integer.parseInt(monthStr);
                        
                        // Income from the 25th onwards is counted toward the following month
                        if (day >= 25) {
                            month++;
                            // Example: day 27 of month 12 becomes month 1 of the following year.
                            // Day 24 of the same month stays in month 12.
                            if (month > 12) {
                                year++;
                                month = 1;
                            }
                        }
                        // Builds the yyyyMM key with a zero-padded month, so month 3 is written as
                        // 03. This matches the yearMonthFormat lookup in refreshView.
                        final StringBuilder monthKey = new StringBuilder();
                        monthKey.append(year);
                        if (month < 10) {
                            monthKey.append("0");
                        }
                        monthKey.append(month);
                        List<UserTransaction> plist = transactionsByMonth.get(monthKey.toString());
                        // A date is added only the first time a key is seen, so dates holds no
                        // duplicates and always lines up with the map's keys.
                        if (plist == null) {
                            plist = new ArrayList<UserTransaction>();
                            transactionsByMonth.put(monthKey.toString(), plist);
                            dates.add(DateUtils.startOfDay(fullDateFormat.parse(monthKey.toString() + "01")));
                        }
                        plist.add(inTxn);
                    } catch (Exception e) {
                        // A row that throws while its date is formatted or its key is parsed is
                        // skipped, and the remaining rows still load.
                        Log.e("BaseFragment", "Ignoring a bad date transaction data");
                    }
                }

            } catch (final Exception e) {
                Log.e("BaseFragment", "error initializing transactions for income", e);
            }
        }
    }

    @Override
    public final String getTabLabel() {
        return "INCOME";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call is still made, but the view this method returns is inflated from
        // fragment_transactions_income.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_transactions_income, container, false);
        transactionList = (ListView) view.findViewById(R.id.transactionList);
        loadingBar = view.findViewById(R.id.loading_bar);
        noDataLayout = view.findViewById(R.id.no_data_layout);
        mainLayout = view.findViewById(R.id.main_layout);
        return view;
    }

    @Override
    public final void refreshView() {
        if (getActivity() == null) {
            return;
        }
        
        // With no month sections at all, the list is hidden and only the no-data layout is shown.
        if (transactionsByMonth.isEmpty() || dates.isEmpty()) {
            mainLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        
        noDataLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        // Accounts are keyed by id with case ignored. The whole map is filled before any linking,
        // so a child account can be attached to its parent even when the child comes first in the
        // query.
        final Map<String, UserAccount> accountMap = new CaseInsensitiveMap<UserAccount>();
        if (accounts != null) {
            for (UserAccount acc : accounts) {
                accountMap.put(acc.getId(), acc);
            }
            for (UserAccount acc : accountMap.values()) {
                final String parentId = acc.getParentAccountId();
                if (parentId != null) {
                    UserAccount parentAcc = accountMap.get(parentId);
                    if (parentAcc != null) {
                        parentAcc.addLinkedAccount(acc);
                    }
                }
            }
        }

        List<UserTransaction> txnList = new ArrayList<UserTransaction>();
        Map<String, Integer> headerPositions = new HashMap<String, Integer>();
        Map<Integer, String> headerAmounts = new HashMap<Integer, String>();
        // Tracks the position of the next header row in the combined list of header rows and
        // transaction rows.
        int curPos = 0;
        for (final Date dt : dates) {
            final String yearMonth = yearMonthFormat.format(dt);
            List<UserTransaction> plist = transactionsByMonth.get(yearMonth);
            if (plist == null) {
                continue;
            }
            // The month total is a plain double sum of the row amounts and is formatted without
            // decimals for the header.
            double total = 0.0;
            for (final UserTransaction txn : plist) {
                total += txn.getAmount();
            }
            // Headers are keyed by their MMM yyyy label, and amounts are keyed by header position.
            // Example: months with 3 rows and 2 rows get their headers at positions 0 and 4.
            headerPositions.put(monthYearFormat.format(dt), curPos);
            headerAmounts.put(curPos, Utils.getCurrencyFormatNoDecimals().format(total));

            // each month section takes one header row plus its transactions
            curPos += plist.size() + 1;
            txnList.addAll(plist);
        }

        // On later refreshes the existing adapters receive the new sections and data, and the
        // list's adapter is set again. The first refresh creates both adapters instead.
        if (adapter != null && headerAdapter != null) {
            headerAdapter.setSections(headerPositions, headerAmounts);
            adapter.setData(txnList, accountMap);

            transactionList.setAdapter(headerAdapter);
            adapter.notifyDataSetChanged();
            headerAdapter.notifyDataSetChanged();
            headerAdapter.notifyDataSetInvalidated();
        } else {
            adapter = new TransactionListAdapter(getActivity(), txnList, accountMap);
            headerAdapter = new SectionHeaderAdapter<UserTransaction>(getActivity(), adapter, R.layout.income_transaction_header_item,
                    R.id.txn_head_name_tv, headerPositions, R.id.txn_head_amount_tv, R.id.txn_head_date_tv, headerAmounts);
            transactionList.setAdapter(headerAdapter);
            headerAdapter.notifyDataSetChanged();
        }
        // The item click listener is set again on every refresh and receives this fragment.
        transactionList.setOnItemClickListener(new HeaderItemClickListener(this));
        
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
