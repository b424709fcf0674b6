package com.branevex.lists;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.ScreenTestSupport;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's database with a user and a bank account, the master data read from it, and the
 * screens started as the system starts them. AsyncTasks run their background work at once, and
 * settle() delivers what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreensTestBase {

    protected static final String ACCOUNT = "FCB-x1111";
    protected Application app;
    protected ConnectionSource cs;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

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
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", "u1");

        UserAccount account = new UserAccount();
        account.setId(ACCOUNT);
        account.setType("bank");
        account.setName("First City Bank");
        account.setBankName("First City Bank");
        account.setUserId("u1");
        DaoFactory.getUserAccountDao(cs).create(account);
    }

    @After
    public void closeDatabase() throws Exception {
        ScreenTestSupport.closeScreensAndDatabase(controllers);
    }

    protected void reloadCaches() {
        MasterDataCache.getInstance(app, true);
        AccountFilter.load(app);
    }

    /** A stored transaction of the test account; msgSubType and txnType as given. */
    protected UserTransaction txn(String msgType, String subType, String txnType, double amount, Date date,
                                  String merchant) throws Exception {
        UserTransaction t = new UserTransaction();
        t.setUserId("u1");
        t.setAccountId(ACCOUNT);
        t.setAccountType("bank");
        t.setBankName("First City Bank");
        t.setMsgType(msgType);
        t.setMsgSubType(subType);
        t.setTxnType(txnType);
        t.setAmount(amount);
        t.setDate(date);
        t.setTxnDate(date);
        t.setMerchantName(merchant);
        t.setMsgId("test-" + merchant + "-" + date.getTime() + "-" + amount);
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
    }

    protected UserTransaction expense(double amount, Date date, String merchant) throws Exception {
        return txn("debit-transaction", "expense", "regular", amount, date, merchant);
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        reloadCaches();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    protected static void tapDialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        settle();
    }

    protected static Object field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
