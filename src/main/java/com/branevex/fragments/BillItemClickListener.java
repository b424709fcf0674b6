package com.branevex.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.branevex.db.model.UserTransaction;

import java.util.List;

/**
 * Ticks or unticks a payment row. The cash placeholder and the real payments exclude each other.
 */
final class BillItemClickListener implements AdapterView.OnItemClickListener {

    final BillPaidMarkerDialog dialog;
    private final List<UserTransaction> transactions;

    BillItemClickListener(BillPaidMarkerDialog dialog, List<UserTransaction> transactions) {
        this.dialog = dialog;
        this.transactions = transactions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Integer txnId = transactions.get(position).getId();
        if (dialog.selectedIds.contains(txnId)) {
            dialog.selectedIds.remove(txnId);
        } else {
            if (txnId == 0) {
                dialog.selectedIds.clear();
            } else {
                dialog.selectedIds.remove(Integer.valueOf(0));
            }
            dialog.selectedIds.add(txnId);
        }
        if (parent.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    }
}
