package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;

/**
 * The "marked reimbursed" bar went away: unless Undo was tapped, the swiped rows are now stored
 * as reimbursed.
 */
final class UndoSnackbarStateListener implements View.OnAttachStateChangeListener {

    final ReimbursementTransactionFragment fragment;

    UndoSnackbarStateListener(ReimbursementTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        if (fragment.hasPendingUndo) {
            fragment.hasPendingUndo = false;
            ArrayList<UserTransaction> swiped = fragment.getSwipedTransactions();
            fragment.transactionsByPosition.clear();
            fragment.pendingTxn = null;
            if (!swiped.isEmpty()) {
                fragment.markReimbursed(swiped);
            }
        }
    }
}
