/*
 * Lists only the current period's expense transactions, using the shared list screen from
 * BaseTransactionsFragment with credits, category icons and the transfers toggle turned off, and
 * titles the tab and header "Spend".
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.Collections;
import java.util.List;

public class SpendTransactionsFragment extends BaseTransactionsFragment {

    private Context hostContext;

    public SpendTransactionsFragment() {
        // Required empty public constructor
    }

    @Override
    protected final boolean showCredits() {
        return false;
    }

    @Override
    protected final boolean showCategoryIcon() {
        return false;
    }

    @Override
    protected final boolean showTransfersToggle() {
        return false;
    }

    @Override
    protected final List<UserTransaction> loadTransactions() {
        // With no connection or a failed query, an immutable empty list is returned, so the base
        // class shows an empty list instead of failing.
        ConnectionSource conn = getConnection();
        if (conn != null) {
            try {
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(conn, true);
                return txnDao.getExpenseTxnList(begDate, endDate);
            } catch (Exception e) {
                Log.e("BaseFragment", "error initializing spend transactions for period: " + begDate + " - " + endDate, e);
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected final void updateContent() {
        // Updates only while attached; the period line is formatted from periodType and the
        // current begin and end dates.
        if (getActivity() != null) {
            txnCategoryView.setText(PeriodFormatter.format(periodType, begDate, endDate));
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("Spend");
            updateAccountTypeTag();
            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final String getTabLabel() {
        return "SPEND";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostContext = activity;

    }
}
