/*
 * Supplies BaseTransactionsFragment with the transfer transactions between begDate and endDate,
 * and titles the view "Transfers" for the current period. The three show overrides turn off
 * credits, category icons and the transfers toggle for this list.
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

/**
 * Lists the transfer transactions for the selected period.
 */
public class TransferTransactionsFragment extends BaseTransactionsFragment {

    private Context context;

    @Override
    protected final List<UserTransaction> loadTransactions() {
        ConnectionSource db = getConnection();
        if (db != null) {
            try {
                UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(db, true);
                // The DAO result is returned as is. When there is no connection, or after a logged
                // failure, an empty list is returned instead.
                return transactionDao.getTransferTxnList(begDate, endDate);

            } catch (Exception e) {
                Log.e(BaseFragment.class.getSimpleName(), "error initializing transfer transactions for period: " + begDate + " - " + endDate, e);
            }
        }
        return Collections.emptyList();
    }

    @Override
    protected final void updateContent() {

        if (getActivity() == null) {
            return;
        }
        // The heading shows the period range formatted for periodType, and the account-type tag is
        // refreshed at the same time.
        txnCategoryView.setText(PeriodFormatter.format(periodType, begDate, endDate));
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Transfers");
        updateAccountTypeTag();

        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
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

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

    }

    @Override
    public final String getTabLabel() {
        return "TRANSFERS";
    }

}
