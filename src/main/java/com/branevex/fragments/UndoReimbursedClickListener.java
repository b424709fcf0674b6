package com.branevex.fragments;

import android.view.View;

/**
 * Undo on the "marked reimbursed" bar: nothing is stored, and the list is loaded again with the
 * swiped rows back in it.
 */
final class UndoReimbursedClickListener implements View.OnClickListener {

    final ReimbursementTransactionFragment fragment;

    UndoReimbursedClickListener(ReimbursementTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hasPendingUndo = false;
        fragment.transactionsByPosition.clear();
        fragment.pendingTxn = null;
        fragment.refresh();
    }
}
