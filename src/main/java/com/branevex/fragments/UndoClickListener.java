package com.branevex.fragments;

import android.view.View;

/**
 * Undo on the "marked not reimbursed" bar: nothing is stored, and the list is loaded again with
 * the swiped rows back in it.
 */
final class UndoClickListener implements View.OnClickListener {

    final ReimbursedTransactionFragment fragment;

    UndoClickListener(ReimbursedTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.isUndoPending = false;
        fragment.transactionsByPosition.clear();
        fragment.selectedTransaction = null;
        fragment.refresh();
    }
}
