package com.branevex.split;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.EditAccountActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.filter.AccountFilter;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes an edited account to the database: its own fields (already set on the account by the
 * caller), a new type, a new display id (the transactions follow the account), a new label (the
 * account's and its linked cards' transactions take it), and the debit cards linked to or
 * unlinked from it. A screen waiting on the result gets it through the OnCompleteListener;
 * EditAccountActivity is closed with RESULT_CODE_ACCOUNT_EDITED and the account id.
 */
public class EditAccountTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "EditAccountTask";

    private final BaseActivity activity;
    private final UserAccount account;
    private final boolean accountIdUpdated;
    private final String accountDisplayId;
    private final boolean accountTypeUpdated;
    private final String accountType;
    private final boolean accountLabelUpdated;
    private final TextView msgView;
    private final View progressView;
    private final boolean finishActivity;
    private OnCompleteListener onCompleteListener;

    public EditAccountTask(BaseActivity activity, UserAccount account, boolean accountIdUpdated, String accountDisplayId,
                           boolean accountTypeUpdated, String accountType, boolean accountLabelUpdated,
                           TextView msgView, View progressView) {
        this(activity, account, accountIdUpdated, accountDisplayId, accountTypeUpdated, accountType,
                accountLabelUpdated, msgView, progressView, true);
    }

    public EditAccountTask(BaseActivity activity, UserAccount account, boolean accountIdUpdated, String accountDisplayId,
                           boolean accountTypeUpdated, String accountType, boolean accountLabelUpdated,
                           TextView msgView, View progressView, boolean finishActivity) {
        this.activity = activity;
        this.account = account;
        this.accountIdUpdated = accountIdUpdated;
        this.accountDisplayId = accountDisplayId;
        this.accountTypeUpdated = accountTypeUpdated;
        this.accountType = accountType;
        this.accountLabelUpdated = accountLabelUpdated;
        this.msgView = msgView;
        this.progressView = progressView;
        this.finishActivity = finishActivity;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        if (connection == null) {
            return false;
        }
        try {
            UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);

            if (accountTypeUpdated && accountType != null) {
                account.setType(accountType);
            }
            account.setSynced(false);
            accountDao.update(account);

            // Cards ticked on the edit screen get this account as parent; a card takes over the
            // balance only when its own update is newer.
            for (UserAccount card : new ArrayList<UserAccount>(account.getLinkedAccounts())) {
                if (account.getId().equalsIgnoreCase(card.getParentAccountId())) {
                    continue;
                }
                card.setParentAccountId(account.getId());
                card.setUserDelinkedDC(false);
                card.setSynced(false);
                accountDao.update(card);
                if (DateUtils.isAfter(card.getDateCurrentUpdated(), account.getDateCurrentUpdated())) {
                    account.setCurrentBalance(card.getCurrentBalance());
                    account.setLastReportedBalance(card.getLastReportedBalance());
                    account.setDateCurrentUpdated(card.getDateCurrentUpdated());
                    account.setDateLastReported(card.getDateLastReported());
                    accountDao.update(account);
                }
            }
            for (UserAccount card : new ArrayList<UserAccount>(account.getUnlinkedAccounts())) {
                card.setParentAccountId(null);
                card.setUserDelinkedDC(true);
                card.setSynced(false);
                accountDao.update(card);
            }

            // Linked cards follow the account's label and hide setting.
            List<String> accountIds = new ArrayList<String>();
            accountIds.add(account.getId());
            for (UserAccount card : account.getLinkedAccounts()) {
                boolean changed = false;
                if (accountLabelUpdated && !account.getSystemLabel().equalsIgnoreCase(card.getSystemLabel())) {
                    card.setSystemLabel(account.getSystemLabel());
                    changed = true;
                }
                if (card.isHideAccountTxns() != account.isHideAccountTxns()) {
                    card.setHideAccountTxns(account.isHideAccountTxns());
                    changed = true;
                }
                if (changed) {
                    card.setSynced(false);
                    accountDao.update(card);
                }
                accountIds.add(card.getId());
            }
            if (accountLabelUpdated) {
                txnDao.markSystemLabelForAccountTransactions(accountIds, account.getSystemLabel());
            }

            // The display id is the id's last five characters ("x1234"); the rest stays.
            if (accountIdUpdated && accountDisplayId != null) {
                String oldId = account.getId();
                String newId = oldId.length() > 5
                        ? oldId.substring(0, oldId.length() - 5) + accountDisplayId : accountDisplayId;
                if (!oldId.equalsIgnoreCase(newId)) {
                    accountDao.updateAccountId(oldId, newId, null, false);
                    txnDao.updateAccountIdForTransactions(oldId, newId, null);
                    account.setId(newId);
                    for (UserAccount card : account.getLinkedAccounts()) {
                        card.setParentAccountId(newId);
                    }
                }
            }
            // the view filter follows the accounts' hide settings and labels
            AccountFilter.load(activity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error updating account: " + account.getId(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (msgView != null) {
            if (success) {
                msgView.setText("Account updated successfully!");
                msgView.setTextColor(activity.getResources().getColor(R.color.due_green));
            } else {
                msgView.setText("Account update failed: We found another account ending with "
                        + (accountDisplayId != null ? accountDisplayId.substring(1) : ""));
                msgView.setTextColor(activity.getResources().getColor(R.color.red));
            }
        }
        if (onCompleteListener != null) {
            onCompleteListener.execute();
        }
        if (success && finishActivity) {
            android.content.Intent data = new android.content.Intent();
            data.putExtra("aId", account.getId());
            activity.setResult(EditAccountActivity.RESULT_CODE_ACCOUNT_EDITED, data);
            activity.finish();
        }
    }
}
