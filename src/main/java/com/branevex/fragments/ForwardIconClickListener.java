package com.branevex.fragments;

import android.os.Bundle;
import android.view.View;

import com.branevex.utils.DateUtils;

import java.util.Date;

/**
 * The forward icon of a cash period: offers to forward the period's cash balance to the month
 * after it.
 */
final class ForwardIconClickListener implements View.OnClickListener {

    final CashTransactionsFragment fragment;

    ForwardIconClickListener(CashTransactionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null || fragment.balance <= 0) {
            return;
        }
        Date source = DateUtils.startOfMonth(fragment.begDate);
        Date dest = DateUtils.startOfMonth(DateUtils.addMonths(source, 1));
        CashForwardDialog dialog = new CashForwardDialog();
        Bundle args = new Bundle();
        args.putInt("MAX_CASH_FWD", (int) fragment.balance);
        args.putLong("CASH_FWD_SOURCE_DATE", source.getTime());
        args.putLong("CASH_FWD_DEST_DATE", dest.getTime());
        dialog.setArguments(args);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "forward-cash-dialog");
    }
}
