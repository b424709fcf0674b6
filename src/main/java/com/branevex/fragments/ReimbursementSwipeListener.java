package com.branevex.fragments;

import com.branevex.SectionedRecyclerAdapter;
import com.branevex.db.model.UserTransaction;

import java.util.List;

/**
 * A reimbursable row swiped away: it leaves the list and the totals at once, and is stored as
 * reimbursed when its undo bar goes away without Undo being tapped.
 */
final class ReimbursementSwipeListener implements SectionedRecyclerAdapter.OnItemSwipeListener {

    final ReimbursementTransactionFragment fragment;

    ReimbursementSwipeListener(ReimbursementTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSwiped(int position) {
        int index = fragment.toItemPosition(position);
        if (index < 0 || index >= fragment.displayedTxns.size()) {
            fragment.headerAdapter.notifyDataSetChanged();
            return;
        }
        UserTransaction txn = fragment.displayedTxns.remove(index);
        fragment.pendingTxn = txn;
        fragment.transactionsByPosition.put(position, txn);
        for (List<UserTransaction> monthTxns : fragment.transactionsByMonth.values()) {
            if (monthTxns.remove(txn)) {
                break;
            }
        }
        fragment.updateNetAmount(txn, false);
        fragment.removeEmptyMonths();
        fragment.computeHeaderPositions();
        fragment.headerAdapter.setHeaders(fragment.headerPositions, fragment.headerAmounts);
        fragment.transactionAdapter.setTransactions(fragment.displayedTxns, fragment.accountsById);
        fragment.headerAdapter.notifyDataSetChanged();
        fragment.hasPendingUndo = true;
        fragment.showUndoSnackbar();
    }
}
