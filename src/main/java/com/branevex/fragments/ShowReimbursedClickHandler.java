package com.branevex.fragments;

import com.branevex.activities.ReimbursementsActivity;
import com.branevex.whizlib.R;

/**
 * The "Reimbursed" action of the reimbursements screen: the reimbursed transactions take the
 * place of the reimbursable ones.
 */
final class ShowReimbursedClickHandler implements ReimbursementsActivity.OnShowReimbursedListener {

    final ReimbursementTransactionFragment fragment;

    ShowReimbursedClickHandler(ReimbursementTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShowReimbursed() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.data_layout, new ReimbursedTransactionFragment()).commitAllowingStateLoss();
    }
}
