/*
 * Shows the cash transactions for the selected period together with a net cash balance, by
 * overriding the hooks of BaseTransactionsFragment. loadTransactions fetches the rows for begDate
 * to endDate through the user-transaction DAO. isCreditTransaction and isDebitTransaction decide
 * which side each row falls on. updateContent reads the base class's totalCredits and totalDebits
 * to show the balance. onCreateView has to run before updateContent because it binds
 * periodDetails, topMessage and forwardIcon, which updateContent writes to.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

public class CashTransactionsFragment extends BaseTransactionsFragment {

    private TextView topMessage, periodDetails;
    /**
     * Holds totalCredits minus totalDebits and is recomputed on every updateContent call. A
     * negative value means more cash went out than came in.
     */
    double balance;
    private View forwardIcon;
    
    public CashTransactionsFragment() {
        super();
        this.loaded = true;
    }
    
    @Override
    protected final List<UserTransaction> loadTransactions() {
        ConnectionSource connection = getConnection();
        if (connection != null) {
            try {
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection, true);
                return txnDao.getCashTransactions(begDate, endDate);
            } catch (Exception e) {
                Log.e("CashTransactionFragment", "error getting transactions list", e);
            }
        }
        // Null is returned, not an empty list, when there is no connection or the query throws, so
        // callers of this method must handle null.
        return null;
    }

    
    @Override
    protected final boolean showCredits() {
        return true;
    }

    @Override
    protected final boolean isCreditTransaction(UserTransaction txn) {
        // A row is a credit if its message type is credit-transaction. It is also a credit if its
        // transaction type is a cash withdrawal or a reversal of one, whatever its message type.
        // All comparisons ignore case. Example: a row with message type debit-transaction and type
        // cash-withdrawal counts as a credit here.
        if ("credit-transaction".equalsIgnoreCase(txn.getMsgType()) || "cash-withdrawal".equalsIgnoreCase(txn.getTxnType()) 
                || "cash-withdrawal-reversal".equalsIgnoreCase(txn.getTxnType())) {
            return true;
        }
        return false;
    }

    @Override
    protected final boolean isDebitTransaction(UserTransaction txn) {
        // Mirrors isCreditTransaction: a debit-transaction row is a debit only when it is not a
        // cash withdrawal or reversal. No row can therefore be both a credit and a debit.
        if ("debit-transaction".equalsIgnoreCase(txn.getMsgType()) && !"cash-withdrawal".equalsIgnoreCase(txn.getTxnType())
                && !"cash-withdrawal-reversal".equalsIgnoreCase(txn.getTxnType())) {
            return true;
        }
        return false;
    }

    @Override
    protected final void updateContent() {
        // Returns early when detached, because getResources and the BaseActivity cast below need
        // an attached activity.
        if (getActivity() == null) {
            return;
        }
        
        categoryIcon.setImageResource(R.drawable.icon_lg_cat_cashspend);
        txnCategoryView.setText("");
        
        balanceContainer.setVisibility(View.VISIBLE);
        balanceDateContainer.setVisibility(View.VISIBLE);

        // Example: credits of 500 and debits of 720 give -220, which is shown as 220 in the debit
        // colour. A balance of exactly 0 takes the credit branch.
        balance = totalCredits - totalDebits;
        if (balance < 0) {
            // The amount is always displayed unsigned, so only the text colour tells that it is
            // negative.
            balanceAmountView.setText(Utils.getCurrencyFormat().format(balance * -1));
            balanceAmountView.setTextColor(getResources().getColor(R.color.debit_color));
        } else {
            balanceAmountView.setText(Utils.getCurrencyFormat().format(balance));
            balanceAmountView.setTextColor(getResources().getColor(R.color.credit_color));
        }
        // The forward icon shows only for a positive balance in a period whose start month index
        // differs from today's, such as last month with 40 left over. A zero or negative balance,
        // or the current month, hides it.
        forwardIcon.setVisibility((balance > 0 && DateUtils.getMonthIndex(begDate) != DateUtils.getMonthIndex(new Date())) ? View.VISIBLE : View.GONE);
        periodDetails.setText(PeriodFormatter.format(periodType, begDate, endDate));

        // Assumes the host is a BaseActivity. The top message is visible only during that
        // activity's first-time load.
        if (((BaseActivity) getActivity()).isFirstTimeLoad()) {
            topMessage.setVisibility(View.VISIBLE);
        } else {
            topMessage.setVisibility(View.GONE);            
        }
        updateAccountTypeTag();
        adjustListViewHeight(transactionList);
        
        // The root view is made visible only after all of its content has been filled in.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final boolean showCategoryIcon() {
        return true;
    }

    @Override
    protected final boolean showBalanceSection() {
        return false;
    }

    @Override
    protected final boolean showTransfersToggle() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_transactions_cash;
    }

    @Override
    protected final String getDebitsLabel() {
        return getResources().getString(R.string.total_cash_debit_title);
    }

    @Override
    protected final String getCreditsLabel() {
        return getResources().getString(R.string.total_cash_credit_title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created first so the ids below can be looked up in it. The views bound
        // here are the ones updateContent later writes to.
        View view  = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        accountTypeView = (TextView)view.findViewById(R.id.account_type_tv);
        periodDetails = (TextView) view.findViewById(R.id.period_details);
        topMessage = (TextView) view.findViewById(R.id.top_msg);
        forwardIcon = view.findViewById(R.id.txn_forward_cash_icon);
        // Clicks on the forward icon go to ForwardIconClickListener, which receives this fragment.
        forwardIcon.setOnClickListener(new ForwardIconClickListener(this));
        return view;
    }


}
