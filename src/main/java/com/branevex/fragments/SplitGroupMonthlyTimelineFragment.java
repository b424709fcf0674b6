/*
 * Shows one month of a split group's expenses together with the current user's totals for that
 * month. onCreateView reads the month's start time and the group id from the fragment arguments
 * and binds the views. loadData fetches that month's split records, attaches the user's own split
 * row and any linked user transaction to each one, and adds up the totals into fields. refreshView
 * then writes those fields into the views and gives the records to a MonthlyTransactionsAdapter,
 * so it shows whatever loadData last stored.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.adapters.MonthlyTransactionsAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

public class SplitGroupMonthlyTimelineFragment extends BaseFragment {

    private TextView monthYearView;
    String groupId;
    private String monthYearText;
    long periodBeginDate;
    private TextView youPaidView;
    private TextView yourShareView;
    private TextView youPaidTotalView;
    private TextView totalSpendView;
    private TextView totalSpendTotalView;
    Contact contact;
    private TextView emptyView;
    List<SplitTransactionData> transactions;

    /**
     * Running totals for the month. netBalance is what the user paid minus their own shares; the
     * other three are plain sums.
     */
    double totalSpendAmount = 0.0;
    double netBalance = 0.0;
    double totalPaidAmount = 0.0;
    double totalShareAmount = 0.0;

    ListView transactionsList;

    @Override
    protected final void loadData() {
        // Reset before summing so that a second load starts from zero instead of adding onto the
        // previous pass.
        totalSpendAmount = 0.0;
        netBalance = 0.0;
        totalPaidAmount = 0.0;
        totalShareAmount = 0.0;
        try {
            ContactDao contactDao = DaoFactory.getContactDao(getConnection());
            UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(getConnection());
            SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
            SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
            // This contact's phone number is used below both to find the user's split row and to
            // tell whether the user was the payer.
            this.contact = contactDao.getFirstMeContact();
            // Both bounds come from the same stored timestamp, so the query covers the month
            // period that PeriodUtils computes around periodBeginDate.
            this.transactions = splitTransactionDataDao.getByGroupIdAndBegAndEndDate(this.groupId, PeriodUtils.getPeriodStart("month", new Date(this.periodBeginDate)).getTime(), PeriodUtils.getPeriodEnd("month", new Date(this.periodBeginDate)).getTime());
            SplitTransaction st = null;
            for (SplitTransactionData transaction : this.transactions) {
                // st is null when the user has no split row for this record; that case counts as a
                // share of 0 below.
                st = splitTransactionDao.getBySplitTransactionDataIdAndPhoneNumber(transaction.getSplitTransactionDataId(), this.contact.getPhoneNumber());
                // When a matching user transaction exists, its id is stored on the record;
                // otherwise the record's id is left unchanged.
                UserTransaction ut = userTransactionDao.getSpliTxn(transaction.getSplitTransactionDataId());
                if (ut != null) {
                    transaction.setUserTransactionId(ut.getId());
                }
                this.totalSpendAmount += transaction.getOriginalPaymentAmount();
                double share = st != null ? st.getSplitAmount() : 0.0;
                // Example: the user paid 900 and their share is 300, so netBalance rises by 600
                // and totalPaidAmount by 900. If someone else paid and the user's share is 300,
                // netBalance falls by 300. Calling equals on the user's number means a null paidBy
                // counts as someone else.
                if (this.contact.getPhoneNumber().equals(transaction.getPaidBy())) {
                    this.netBalance += transaction.getOriginalPaymentAmount() - share;
                    this.totalPaidAmount += transaction.getOriginalPaymentAmount();
                } else {
                    this.netBalance -= share;
                }
                this.totalShareAmount += share;
                transaction.setSplitTransaction(st);
            }
        } catch (Exception e) {
            // Failures are only logged. Transactions and the totals keep whatever they held when
            // the exception was thrown.
            Log.e("SplitGMTimelineFragment", "", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Both keys are filled in by SplitGroupTimelineFragment.createTxnFragment when it creates
        // this child.
        this.periodBeginDate = getArguments().getLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE");
        this.groupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
        this.monthYearText = DateUtils.formatMonthYear(new Date(this.periodBeginDate));
        View fragment = LayoutInflater.from(getActivity()).inflate(R.layout.split_fragment_groups_monthly_timeline, container, false);
        this.monthYearView = (TextView) fragment.findViewById(R.id.monthYear);
        this.emptyView = (TextView) fragment.findViewById(R.id.emptyView);
        this.yourShareView = (TextView) fragment.findViewById(R.id.yourShare);
        this.youPaidView = (TextView) fragment.findViewById(R.id.youPaid);
        this.youPaidTotalView = (TextView) fragment.findViewById(R.id.youPaidTotal);
        this.totalSpendView = (TextView) fragment.findViewById(R.id.totalSpend);
        this.totalSpendTotalView = (TextView) fragment.findViewById(R.id.totalSpendTotal);
        this.transactionsList = (ListView) fragment.findViewById(R.id.txnsList);
        this.transactionsList.setOnItemClickListener(new TxnItemClickListener(this));
        return fragment;
    }

    @Override
    public final void refreshView() {
        this.monthYearView.setText(this.monthYearText);
        // totalPaidAmount is shown without a sign: a negative value is flipped, and exactly zero
        // is shown as a bare "0" instead of formatted currency.
        if (this.totalPaidAmount > 0.0d) {
            this.youPaidTotalView.setText(Utils.getCurrencyFormatNoDecimals().format(this.totalPaidAmount));
        } else if (this.totalPaidAmount < 0.0d) {
            this.youPaidTotalView.setText(Utils.getCurrencyFormatNoDecimals().format(-1.0d * this.totalPaidAmount));
        } else {
            this.youPaidTotalView.setText("0");
        }
        this.totalSpendTotalView.setText(Utils.getCurrencyFormatNoDecimals().format(this.totalSpendAmount));
        this.yourShareView.setText(Utils.getCurrencyFormatNoDecimals().format(this.totalShareAmount));
        // A new adapter is built on every refresh from the current transactions and contact,
        // rather than updating an existing one.
        MonthlyTransactionsAdapter monthlyTransactionsAdapter = new MonthlyTransactionsAdapter(getActivity(), 0, this.transactions, this.contact);
        this.transactionsList.setEmptyView(this.emptyView);
        this.transactionsList.setAdapter(monthlyTransactionsAdapter);
        // Called after setAdapter, so it works on the new item set.
        adjustListViewHeight(this.transactionsList);
    }
}
