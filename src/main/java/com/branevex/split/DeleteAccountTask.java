package com.branevex.split;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.EditAccountActivity;
import com.branevex.cache.CacheHelper;
import com.branevex.db.UserAccountDao;
import com.branevex.filter.AccountFilter;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * Deletes an account the user created. Transactions the user entered on it are deleted, the ones
 * read from SMS lose their account, debit cards the user created under it are deleted with their
 * transactions and the other cards are unlinked. The screen closes with
 * RESULT_CODE_ACCOUNT_DELETED.
 */
public class DeleteAccountTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DeleteAccountTask";

    private final BaseActivity activity;
    private final UserAccount account;
    private final View progressView;
    private final TextView msgView;

    public DeleteAccountTask(BaseActivity activity, UserAccount account, View progressView, TextView msgView) {
        this.activity = activity;
        this.account = account;
        this.progressView = progressView;
        this.msgView = msgView;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        if (connection == null || account == null) {
            return false;
        }
        try {
            UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            List<UserAccount> cards = accountDao.getLinkedAccounts(account.getId());
            for (UserAccount card : cards) {
                if (card.isUserCreated()) {
                    txnDao.deleteUserCreatedTransactions(card.getId());
                    txnDao.delinkTransactions(card.getId());
                    accountDao.delete(card);
                } else {
                    card.setParentAccountId(null);
                    card.setSynced(false);
                    accountDao.update(card);
                }
            }
            txnDao.deleteUserCreatedTransactions(account.getId());
            txnDao.delinkTransactions(account.getId());
            accountDao.delete(account);
            CacheHelper.clearCache(activity);
            // the view filter drops what it knew of the account
            AccountFilter.load(activity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error deleting account: " + account.getId(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (success) {
            if (msgView != null) {
                msgView.setText("Account deleted successfully!");
                msgView.setTextColor(activity.getResources().getColor(R.color.due_green));
            }
            activity.setResult(EditAccountActivity.RESULT_CODE_ACCOUNT_DELETED);
            activity.finish();
        } else if (msgView != null) {
            msgView.setText("Account could not be deleted. Please try again.");
            msgView.setTextColor(activity.getResources().getColor(R.color.red));
        }
    }
}
