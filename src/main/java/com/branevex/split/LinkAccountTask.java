package com.branevex.split;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.CacheHelper;
import com.branevex.db.AutoLinkBankDao;
import com.branevex.db.UserAccountDao;
import com.branevex.filter.AccountFilter;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

/**
 * Links the transaction of an "account missing" card to an account: to a new account the user
 * describes (bank, type, last digits, label) or to an existing one. With remember set, the bank's
 * later transactions are linked to that account too (an AutoLinkBank row). The card is marked as
 * acted on, the app is told, and the screen closes.
 */
public class LinkAccountTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LinkAccountTask";

    private final BaseActivity activity;
    private final int notificationId;
    private final UserTransaction transaction;
    private final TextView msgView;
    private final View progressView;
    private UserAccount account;
    private Bank bank;
    private String accountType;
    private String accountNumber;
    private String accountLabel;
    private boolean remember;
    private boolean duplicate;

    /** Links the transaction to a new account of the given bank. */
    public LinkAccountTask(BaseActivity activity, int notificationId, UserTransaction transaction, Bank bank,
                           String accountType, String accountNumber, String accountLabel, TextView msgView,
                           View progressView) {
        this.activity = activity;
        this.notificationId = notificationId;
        this.transaction = transaction;
        this.bank = bank;
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.accountLabel = accountLabel;
        this.msgView = msgView;
        this.progressView = progressView;
    }

    /** Links the transaction to an existing account; remember links the bank's later ones too. */
    public LinkAccountTask(BaseActivity activity, int notificationId, UserTransaction transaction, UserAccount account,
                           TextView msgView, View progressView, boolean remember) {
        this.activity = activity;
        this.notificationId = notificationId;
        this.transaction = transaction;
        this.account = account;
        this.msgView = msgView;
        this.progressView = progressView;
        this.remember = remember;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        if (connection == null || transaction == null) {
            return false;
        }
        try {
            UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);

            if (account == null) {
                String digits = accountNumber.length() > 4
                        ? accountNumber.substring(accountNumber.length() - 4) : accountNumber;
                String prefix = StringUtils.isNotEmpty(bank.getBankCode()) ? bank.getBankCode() : bank.getName();
                UserAccount newAccount = new UserAccount();
                newAccount.setId(prefix.toUpperCase() + "-x" + digits);
                newAccount.setType(accountType);
                newAccount.setUserCreated(true);
                newAccount.setName(bank.getName());
                newAccount.setBankId(bank.getId());
                newAccount.setBankName(bank.getName());
                newAccount.setSystemLabel(accountLabel);
                newAccount.setUserId(activity.getCurrentUser().getId());
                if (accountDao.queryForId(newAccount.getId()) != null) {
                    duplicate = true;
                    return false;
                }
                accountDao.create(newAccount);
                account = newAccount;
                CacheHelper.clearCache(activity);
            }

            transaction.setAccountId(account.getId());
            transaction.setAccountType(account.getType());
            transaction.setAccountName(account.getName());
            if (StringUtils.isNotEmpty(account.getSystemLabel())) {
                transaction.setSystemLabel(account.getSystemLabel());
            }
            transaction.setSynced(false);
            txnDao.update(transaction);

            if (remember && StringUtils.isNotEmpty(transaction.getBankName())) {
                AutoLinkBankDao autoLinkDao = DaoFactory.getAutoLinkBankDao(connection);
                List<AutoLinkBank> existing = autoLinkDao.queryForEq("bank_name", transaction.getBankName());
                AutoLinkBank autoLink = existing.isEmpty() ? new AutoLinkBank() : existing.get(0);
                autoLink.setBankName(transaction.getBankName());
                autoLink.setAccountId(account.getId());
                autoLink.setAutoLinkEnabled(true);
                autoLinkDao.createOrUpdate(autoLink);
            }

            if (notificationId > 0) {
                UserNotificationDao notificationDao = DaoFactory.getUserNotificationDao(connection);
                UserNotification notification = notificationDao.queryForId(notificationId);
                if (notification != null) {
                    notification.setUserActed(true);
                    notification.setUserDismissed(false);
                    notification.setDateModified(new Date());
                    notificationDao.update(notification);
                }
            }
            // the view filter follows the accounts' hide settings and labels
            AccountFilter.load(activity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error linking transaction " + transaction.getId(), e);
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
                msgView.setText("Account linked successfully!");
                msgView.setTextColor(activity.getResources().getColor(R.color.due_green));
            }
            activity.sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
            activity.sendBroadcast(new Intent("com.branevex.NEW_SMS"));
            activity.setResult(BaseActivity.RESULT_OK);
            activity.finish();
        } else if (msgView != null) {
            if (duplicate) {
                msgView.setText("Account creation failed: We found another account ending with " + accountNumber);
            } else {
                msgView.setText("Linking the account failed. Please try again.");
            }
            msgView.setTextColor(activity.getResources().getColor(R.color.red));
        }
    }
}
