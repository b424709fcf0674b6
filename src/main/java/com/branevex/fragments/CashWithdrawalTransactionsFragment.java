/*
 * Lists cash withdrawals for the selected period as a BaseTransactionsFragment subclass with
 * credits, the category icon and the transfers toggle turned off. loadTransactions queries the
 * user-transaction DAO for begDate to endDate. updateContent sets a fixed title and puts the
 * formatted period where a category name would otherwise go.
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

public class CashWithdrawalTransactionsFragment extends BaseTransactionsFragment {

    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public final String getTabLabel() {
        return "CASH WDLS";
    }

    @Override
    protected final List<UserTransaction> loadTransactions() {
        ConnectionSource connection = getConnection();
        if (connection != null) {
            try {
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection, true);
                return txnDao.getCashWithdrawalTransactions(begDate, endDate);
            } catch (Exception e) {
                Log.e("BaseFragment", "error initializing cash withdrawal transactions for period: " + begDate + " - " + endDate, e);
            }
        }
        // An empty list, not null, is returned when there is no connection or the query throws, so
        // callers get no rows instead of null.
        return Collections.EMPTY_LIST;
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
    protected final void updateContent() {
        // Returns early when detached, because the view updates below need an attached activity.
        if (getActivity() == null) {
            return;
        }
        updateAccountTypeTag();
        // In this fragment the category line holds the period text, not a category name.
        txnCategoryView.setText(PeriodFormatter.format(periodType, begDate, endDate));
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Cash withdrawal");
        updateAccountTypeTag();
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

}
