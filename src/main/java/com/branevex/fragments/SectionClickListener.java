package com.branevex.fragments;

import com.branevex.SectionedRecyclerAdapter;
import com.branevex.db.model.UserTransaction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A reimbursed row swiped away: it leaves the list at once, and is stored as not reimbursed when
 * its undo bar goes away without Undo being tapped.
 */
final class SectionClickListener implements SectionedRecyclerAdapter.OnItemSwipeListener {

    final ReimbursedTransactionFragment fragment;

    SectionClickListener(ReimbursedTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSwiped(int position) {
        int index = fragment.toTransactionIndex(position);
        if (fragment.transactions == null || index < 0 || index >= fragment.transactions.size()) {
            fragment.sectionAdapter.notifyDataSetChanged();
            return;
        }
        UserTransaction txn = fragment.transactions.remove(index);
        fragment.selectedTransaction = txn;
        fragment.transactionsByPosition.put(position, txn);
        // a month left without rows loses its header
        for (Iterator<Map.Entry<String, List<UserTransaction>>> it = fragment.transactionsByMonth.entrySet().iterator(); it.hasNext(); ) {
            List<UserTransaction> monthTxns = it.next().getValue();
            if (monthTxns.remove(txn)) {
                if (monthTxns.isEmpty()) {
                    it.remove();
                }
                break;
            }
        }
        fragment.updateSectionIndexes();
        fragment.sectionAdapter.setHeaders(fragment.sectionPositions, fragment.sectionAmounts);
        fragment.adapter.setData(fragment.transactions, fragment.accountsById);
        fragment.sectionAdapter.notifyDataSetChanged();
        fragment.isUndoPending = true;
        ReimbursedTransactionFragment.showUndoSnackbar(fragment);
    }
}
