package com.branevex.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an account's transactions: those of the account given as "filter" and of the debit
 * cards linked to it, between the page's dates (a month, or a card's billing cycle when
 * "statement_type" is "billing_cycle"), with their credits and debits. "show_header" names the
 * account above the list.
 */
public class AccountTransactionsFragment extends BaseTransactionsFragment {

    private boolean showHeader;
    private String statementType;
    private UserAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showHeader = args.getBoolean("show_header", false);
            statementType = args.getString("statement_type");
        }
    }

    /** Same as refresh(): the activity asks its pages for their data again. */
    public void refreshData() {
        refresh();
    }

    @Override
    protected List<UserTransaction> loadTransactions() {
        ConnectionSource connection = getConnection();
        if (connection == null || filter == null) {
            return null;
        }
        try {
            account = accountsById.get(filter);
            List<String> accountIds = new ArrayList<String>();
            accountIds.add(filter);
            if (account != null) {
                for (UserAccount card : account.getLinkedAccounts()) {
                    accountIds.add(card.getId());
                }
            } else {
                UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
                account = accountDao.queryForId(filter);
                for (UserAccount card : accountDao.getLinkedAccounts(filter)) {
                    accountIds.add(card.getId());
                }
            }
            return DaoFactory.getUserTransactionDao(connection).getTxnsByAccountIds(accountIds, begDate, endDate);
        } catch (Exception e) {
            Log.e("AccountTxnsFragment", "error getting transactions of account: " + filter, e);
        }
        return null;
    }

    @Override
    protected void updateContent() {
        if (getActivity() == null) {
            return;
        }
        String period = "billing_cycle".equalsIgnoreCase(statementType)
                ? PeriodFormatter.format("cycle", begDate, endDate)
                : PeriodFormatter.format(periodType, begDate, endDate);
        txnCategoryView.setText(period);
        if (showHeader && account != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(account.getDisplayName(null));
        } else {
            titleView.setVisibility(View.GONE);
        }
        updateAccountTypeTag();
    }

    @Override
    protected boolean showCredits() {
        return true;
    }

    @Override
    protected String getCreditsLabel() {
        return "Credits";
    }

    @Override
    protected String getDebitsLabel() {
        return "Debits";
    }
}
