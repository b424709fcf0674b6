package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;

/**
 * The "marked not reimbursed" bar went away: unless Undo was tapped, the swiped rows are now
 * stored as not reimbursed.
 */
final class SnackbarAttachListener implements View.OnAttachStateChangeListener {

    final ReimbursedTransactionFragment fragment;

    SnackbarAttachListener(ReimbursedTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        if (fragment.isUndoPending) {
            fragment.isUndoPending = false;
            ArrayList<UserTransaction> swiped = ReimbursedTransactionFragment.getPositionedTransactions(fragment);
            fragment.transactionsByPosition.clear();
            fragment.selectedTransaction = null;
            if (!swiped.isEmpty()) {
                ReimbursedTransactionFragment.startUpdateTask(fragment, swiped);
            }
        }
    }
}
