package com.branevex.spend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.DateUtils;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The app's database with a user, a bank account and the spend categories; helpers that store
 * transactions with the real DAOs and start the screens as the system does. AsyncTasks run at
 * once; settle() delivers what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SpendTestBase {

    protected static final String BANK = "FCB-x1111";

    protected Application app;
    protected ConnectionSource cs;
    private int ids;

    @Before
    public void openDatabase() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
        User user = new User();
        user.setId("u1");
        user.setEmail("asha@example.com");
        user.setFirstName("Asha");
        user.setPhoneNumber("+919800000001");
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", "u1");
        Contact me = new Contact();
        me.setName("Asha Rao");
        me.setPhoneNumber("+919800000001");
        me.setIsMe(true);
        DaoFactory.getContactDao(cs).create(me);
        account(BANK, "bank", 10000);
        category("cat-food", "Food");
        category("cat-travel", "Travel");
        category("cat-shopping", "Shopping");
        category("cat-bills", "Bills");
        category("cat-fun", "Fun");
    }

    @After
    public void closeDatabase() {
        MasterDataCache.clear();
        // the screens started keep their hold on the database: let go of all of them
        for (int i = 0; i < 100; i++) {
            BraneVexHelperManager.releaseHelper();
        }
        ShadowPausedAsyncTask.reset();
    }

    protected UserAccount account(String id, String type, double balance) throws Exception {
        UserAccount a = new UserAccount();
        a.setId(id);
        a.setType(type);
        a.setName(id);
        a.setBankName("First City Bank");
        a.setUserId("u1");
        if ("credit-card".equals(type)) {
            a.setCurrentOutstanding(balance);
        } else {
            a.setCurrentBalance(balance);
        }
        DaoFactory.getUserAccountDao(cs).create(a);
        return a;
    }

    protected void category(String id, String name) throws Exception {
        Category c = new Category();
        c.setCategoryId(id);
        c.setName(name);
        c.setType("expense");
        c.setBucketName("default");
        c.setColor("#FF9800");
        c.setIconFileName(name.toLowerCase());
        DaoFactory.getCategoryDao(cs).create(c);
    }

    /** A day inside the month that is the given number of months before this one. */
    protected static Date inMonth(int monthsBack) {
        return DateUtils.addDays(DateUtils.startOfMonth(DateUtils.addMonths(new Date(), -monthsBack)), 1);
    }

    protected UserTransaction txn(String msgType, String subType, String txnType, double amount, String categoryId,
                                  Date date) throws Exception {
        UserTransaction t = new UserTransaction();
        t.setUserId("u1");
        t.setAccountId(BANK);
        t.setAccountType("bank");
        t.setBankName("First City Bank");
        t.setMsgType(msgType);
        t.setMsgSubType(subType);
        t.setTxnType(txnType);
        t.setAmount(amount);
        t.setDate(date);
        t.setTxnDate(date);
        t.setMerchantName("Merchant " + (++ids));
        t.setCategoryId(categoryId);
        t.setMsgId("msg-" + ids);
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
    }

    protected UserTransaction spend(String categoryId, double amount, Date date) throws Exception {
        return txn("debit-transaction", "expense", "regular", amount, categoryId, date);
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> activityClass, Intent intent) {
        MasterDataCache.getInstance(app, true);
        AccountFilter.load(app);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        return controller;
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return controller(activityClass, intent).get();
    }

    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
