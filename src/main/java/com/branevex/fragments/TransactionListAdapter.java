package com.branevex.fragments;

import android.content.Context;

import com.branevex.db.model.UserTransaction;

import java.util.List;

/**
 * The rows of a BaseTransactionsFragment: the shared transaction rows, with the account names
 * taken from the fragment's accounts, which its loadData refills.
 */
class TransactionListAdapter extends com.branevex.adapters.TransactionListAdapter {

    final BaseTransactionsFragment fragment;

    TransactionListAdapter(BaseTransactionsFragment fragment, Context context, List<UserTransaction> items) {
        super(context, items, fragment.accountsById);
        this.fragment = fragment;
    }
}
