package com.branevex.fragments;

import com.branevex.db.model.UserTransaction;
import com.branevex.split.OnCompleteListener;

import java.util.List;

/** The transactions found for the link dialog are shown once the search is done. */
class SearchResultCallback implements OnCompleteListener {

    private final LinkTransactionDialog dialog;
    private final List<UserTransaction> results;

    SearchResultCallback(LinkTransactionDialog dialog, List<UserTransaction> results) {
        this.dialog = dialog;
        this.results = results;
    }

    @Override
    public void execute() {
        dialog.showTransactions(results);
    }
}
