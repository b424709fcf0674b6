package com.branevex.fragments;

import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.split.SplitTransactionSaveTask;
import com.branevex.sync.SyncUtils;

/**
 * Links the transaction chosen in the link dialog. For a shared expense (its split row) the
 * transaction becomes the user's own transaction of that expense. For what is owed with a person
 * it is the settlement: money the person sent back when they owe the user, money the user paid
 * back when the user owes them; it is stored as that loan return, which moves the person's
 * balance by its amount.
 */
class LinkSplitTransactionTask extends SplitTransactionSaveTask {

    private static final String TAG = "LinkSplitTxnTask";

    private final UserTransaction transaction;
    private final String splitTxnId;
    private final String otherPhoneNumber;
    private final double amountOwed;
    private boolean linked;

    LinkSplitTransactionTask(BaseActivity activity, UserTransaction transaction, String splitTxnId,
                             String otherPhoneNumber, double amountOwed) {
        super(activity);
        this.transaction = transaction;
        this.splitTxnId = splitTxnId;
        this.otherPhoneNumber = otherPhoneNumber;
        this.amountOwed = amountOwed;
    }

    /** Starts the link of the dialog's chosen transaction; false when there is nothing to link. */
    static boolean linkSelected(LinkTransactionDialog dialog) {
        if (dialog.selectedTxn == null || !(dialog.getActivity() instanceof BaseActivity)) {
            return false;
        }
        new LinkSplitTransactionTask((BaseActivity) dialog.getActivity(), dialog.selectedTxn,
                dialog.getArguments().getString("split_txn_id"), dialog.otherPhoneNumber, dialog.amountOwed).execute();
        return true;
    }

    @Override
    public UserTransaction getTransaction() {
        return transaction;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        if (connection == null) {
            return null;
        }
        try {
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            if (splitTxnId != null) {
                SplitTransactionDao splitTxnDao = DaoFactory.getSplitTransactionDao(connection);
                SplitTransaction splitTxn = splitTxnDao.queryForId(splitTxnId);
                if (splitTxn == null) {
                    return null;
                }
                transaction.setSplitTransactionDataId(splitTxn.getSplitTransactionDataId());
                txnDao.update(transaction);
                SyncUtils.TriggerSyncSplitDataOnly(activity);
                linked = true;
            } else if (otherPhoneNumber != null) {
                ContactDao contactDao = DaoFactory.getContactDao(connection);
                Contact other = contactDao.queryForId(otherPhoneNumber);
                if (other == null) {
                    UserAccount account = DaoFactory.getUserAccountDao(connection).queryForId(otherPhoneNumber);
                    other = new Contact();
                    other.setPhoneNumber(otherPhoneNumber);
                    other.setName(account != null ? account.getName() : otherPhoneNumber);
                }
                transaction.setMsgSubType(amountOwed > 0 ? "loan-given-returned" : "loan-taken-returned");
                updateLoanData(other, transaction, false);
                linked = transaction.getSplitTransactionDataId() != null;
            }
        } catch (Exception e) {
            Log.e(TAG, "error linking the transaction", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, linked ? "Transaction linked" : "Could not link the transaction",
                Toast.LENGTH_SHORT).show();
        if (linked) {
            activity.initializeDataAsync();
            activity.refreshView();
        }
    }
}
