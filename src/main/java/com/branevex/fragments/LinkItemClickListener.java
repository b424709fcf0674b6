package com.branevex.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.branevex.db.model.UserTransaction;

import java.util.List;

/** Choosing a row of the link dialog marks that transaction as the one to link. */
class LinkItemClickListener implements AdapterView.OnItemClickListener {

    private final LinkTransactionDialog dialog;
    private final List<UserTransaction> transactions;

    LinkItemClickListener(LinkTransactionDialog dialog, List<UserTransaction> transactions) {
        this.dialog = dialog;
        this.transactions = transactions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= transactions.size()) {
            return;
        }
        dialog.selectedTxn = transactions.get(position);
        if (parent.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    }
}
