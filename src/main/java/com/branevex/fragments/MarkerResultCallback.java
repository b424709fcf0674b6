package com.branevex.fragments;

import com.branevex.db.model.UserTransaction;
import com.branevex.split.OnCompleteListener;

import java.util.List;

/**
 * The bill's possible payments were found: the dialog lists them.
 */
final class MarkerResultCallback implements OnCompleteListener {

    final BillPaidMarkerDialog dialog;
    private final List<UserTransaction> transactions;

    MarkerResultCallback(BillPaidMarkerDialog dialog, List<UserTransaction> transactions) {
        this.dialog = dialog;
        this.transactions = transactions;
    }

    @Override
    public void execute() {
        dialog.showTransactions(transactions);
    }
}
