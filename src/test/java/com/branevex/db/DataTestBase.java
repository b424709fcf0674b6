package com.branevex.db;

import android.app.Application;

import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * The app's database opened as the screens and services open it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DataTestBase {

    protected static final long DAY = 24L * 60 * 60 * 1000;

    protected Application app;
    protected DataHelper helper;
    protected ConnectionSource cs;

    @Before
    public void openDatabase() {
        app = RuntimeEnvironment.getApplication();
        helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
        cs = helper.getConnectionSource();
    }

    @After
    public void closeDatabase() {
        BraneVexHelperManager.releaseHelper();
    }

    protected static UserAccount account(String id, String bank, String type, String label) {
        UserAccount account = new UserAccount();
        account.setId(id);
        account.setUserId("u1");
        account.setName(bank + " " + type);
        account.setBankName(bank);
        account.setType(type);
        account.setSystemLabel(label);
        return account;
    }

    protected static UserTransaction txn(String accountId, String type, String subType, double amount, Date date) {
        UserTransaction txn = new UserTransaction();
        txn.setAccountId(accountId);
        txn.setMsgType(type);
        txn.setMsgSubType(subType);
        txn.setAmount(amount);
        txn.setTxnDate(date);
        txn.setDate(date);
        return txn;
    }
}
