package com.branevex.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.ScreenTestSupport;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's database with a user and a bank, the master data read from it, and the accounts
 * screens started as the system starts them. AsyncTasks run their background work at once, and
 * settle() delivers what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountsTestBase {

    protected static final String BANK = "First City Bank";
    protected Application app;
    protected ConnectionSource cs;
    protected Bank bank;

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

        bank = new Bank(BANK);
        bank.setId("bank-fcb");
        bank.setBankCode("FCB");
        bank.setType("bank");
        DaoFactory.getBankDao(cs).create(bank);

        Category unknown = new Category();
        unknown.setCategoryId("cat-unknown");
        unknown.setName("Unknown");
        unknown.setType("expense");
        unknown.setColor("#9E9E9E");
        unknown.setIconFileName("unknown");
        DaoFactory.getCategoryDao(cs).create(unknown);
    }

    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @After
    public void closeDatabase() throws Exception {
        ScreenTestSupport.closeScreensAndDatabase(controllers);
    }

    /** The caches read the database again, as after a new start. */
    protected void reloadCaches() {
        MasterDataCache.getInstance(app, true);
        AccountFilter.load(app);
    }

    protected UserAccount account(String id, String type, double balance) throws Exception {
        UserAccount account = new UserAccount();
        account.setId(id);
        account.setType(type);
        account.setName(BANK);
        account.setBankName(BANK);
        account.setBankId(bank.getId());
        account.setUserId("u1");
        account.setCurrentBalance(balance);
        account.setDateCurrentUpdated(new Date());
        DaoFactory.getUserAccountDao(cs).create(account);
        return account;
    }

    protected UserTransaction txn(String accountId, String msgType, double amount, Date date, String merchant)
            throws Exception {
        UserTransaction t = new UserTransaction();
        t.setUserId("u1");
        t.setAccountId(accountId);
        t.setAccountType("bank");
        t.setBankName(BANK);
        t.setMsgType(msgType);
        t.setMsgSubType("debit-transaction".equals(msgType) ? "expense" : "income");
        t.setTxnType("regular");
        t.setAmount(amount);
        t.setDate(date);
        t.setTxnDate(date);
        t.setMerchantName(merchant);
        t.setCategoryId("cat-unknown");
        t.setMsgId("test-" + merchant + "-" + date.getTime() + "-" + amount);
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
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
            // frames (layout, spinner selections) come with the clock
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the given button of the dialog shown last. */
    protected static void answerLatestDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        settle();
    }

    protected static void confirmLatestDialog() {
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected static Object call(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 0) {
                    m.setAccessible(true);
                    Object result = m.invoke(target);
                    settle();
                    return result;
                }
            }
            type = type.getSuperclass();
        }
        throw new NoSuchMethodException(name);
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
