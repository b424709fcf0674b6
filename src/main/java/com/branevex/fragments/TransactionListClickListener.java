package com.branevex.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

/**
 * A tapped row of a transactions list opens that transaction for editing.
 */
final class TransactionListClickListener implements AdapterView.OnItemClickListener {

    final BaseTransactionsFragment fragment;

    TransactionListClickListener(BaseTransactionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof UserTransaction && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
            intent.putExtra("txnId", ((UserTransaction) item).getId());
            intent.putExtra("source", fragment.getTabLabel());
            fragment.startActivity(intent);
        }
    }
}
