package com.branevex.fragments;

import android.os.Bundle;
import android.view.View;

/**
 * "Mark Paid": lets the user pick the transaction (or cash) that paid the bill shown.
 */
final class MarkPaidClickListener implements View.OnClickListener {

    final UserBillsHistoryFragment fragment;

    MarkPaidClickListener(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.currentBill == null || fragment.getActivity() == null) {
            return;
        }
        BillPaidMarkerDialog dialog = new BillPaidMarkerDialog();
        Bundle args = new Bundle();
        args.putInt("bill_id", fragment.currentBill.getId());
        args.putString("source", "Bill History");
        dialog.setArguments(args);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "bill-paid-marker-dialog");
    }
}
