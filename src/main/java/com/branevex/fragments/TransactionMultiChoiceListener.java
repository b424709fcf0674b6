package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Several rows of a transactions list picked by a long press: the chosen ones can be marked
 * personal, business or reimbursable, or deleted, all at once. The list is then loaded again.
 */
final class TransactionMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    final BaseTransactionsFragment fragment;

    TransactionMultiChoiceListener(BaseTransactionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        int count = fragment.transactionList.getCheckedItemCount();
        mode.setTitle(count + " selected");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, R.id.lists_action_mark_personal, 0, R.string.lists_mark_personal);
        menu.add(Menu.NONE, R.id.lists_action_mark_business, 1, R.string.lists_mark_business);
        menu.add(Menu.NONE, R.id.lists_action_mark_reimbursable, 2, R.string.lists_mark_reimbursable);
        menu.add(Menu.NONE, R.id.lists_action_delete, 3, R.string.lists_delete);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int action = item.getItemId();
        if (action != R.id.lists_action_mark_personal && action != R.id.lists_action_mark_business
                && action != R.id.lists_action_mark_reimbursable && action != R.id.lists_action_delete) {
            return false;
        }
        List<UserTransaction> selected = new ArrayList<UserTransaction>();
        SparseBooleanArray checked = fragment.transactionList.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                Object row = fragment.transactionList.getItemAtPosition(checked.keyAt(i));
                if (row instanceof UserTransaction) {
                    selected.add((UserTransaction) row);
                }
            }
        }
        if (!selected.isEmpty()) {
            new UpdateSelectedTask(fragment, fragment.getConnection(), selected, action).execute();
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    /** Stores the change on every chosen transaction, then reloads the list. */
    static final class UpdateSelectedTask extends AsyncTask<Void, Void, Integer> {

        private final BaseTransactionsFragment fragment;
        private final ConnectionSource connection;
        private final List<UserTransaction> transactions;
        private final int action;

        UpdateSelectedTask(BaseTransactionsFragment fragment, ConnectionSource connection, List<UserTransaction> transactions, int action) {
            this.fragment = fragment;
            this.connection = connection;
            this.transactions = transactions;
            this.action = action;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updated = 0;
            if (connection == null) {
                return updated;
            }
            try {
                UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection);
                for (UserTransaction txn : transactions) {
                    if (action == R.id.lists_action_mark_personal) {
                        txn.setSystemLabel("personal");
                    } else if (action == R.id.lists_action_mark_business) {
                        txn.setSystemLabel("business");
                    } else if (action == R.id.lists_action_mark_reimbursable) {
                        txn.setReimbursable(true);
                        txn.setMsgSubType("reimbursement");
                    } else if (action == R.id.lists_action_delete) {
                        txn.setMarkedAsDelete(true);
                    }
                    txn.setSynced(false);
                    txn.setDateModified(new Date());
                    try {
                        updated += dao.update(txn);
                    } catch (Exception e) {
                        Log.e("TxnMultiChoice", "error updating a selected transaction", e);
                    }
                }
            } catch (Exception e) {
                Log.e("TxnMultiChoice", "error updating the selected transactions", e);
            }
            return updated;
        }

        @Override
        protected void onPostExecute(Integer updated) {
            if (fragment.getActivity() != null) {
                if (updated < transactions.size()) {
                    Toast.makeText(fragment.getActivity(), "Some transactions could not be updated", Toast.LENGTH_SHORT).show();
                }
                fragment.refresh();
            }
        }
    }
}
