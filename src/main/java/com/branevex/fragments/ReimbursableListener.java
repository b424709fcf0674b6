package com.branevex.fragments;

import com.branevex.activities.ReimbursementsActivity;
import com.branevex.whizlib.R;

/**
 * Back from the reimbursed transactions: the reimbursable ones are shown again.
 */
final class ReimbursableListener implements ReimbursementsActivity.OnShowReimbursableListener {

    final ReimbursedTransactionFragment fragment;

    ReimbursableListener(ReimbursedTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShowReimbursable() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.data_layout, new ReimbursementTransactionFragment()).commitAllowingStateLoss();
    }
}
