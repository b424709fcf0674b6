package com.branevex.addtxn;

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
import com.branevex.db.model.Contact;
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
 * The app's database with a verified user, a bank account, the categories the transaction screens
 * name, and the screens started as the system starts them. AsyncTasks run their background work
 * at once, and settle() delivers what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AddTxnTestBase {

    protected static final String ME = "+919800000001";
    protected static final String BOB = "+919800000002";
    protected static final String CHEN = "+919800000003";
    protected static final String ACCOUNT = "FCB-x1111";

    protected Application app;
    protected ConnectionSource cs;
    protected Category unknown;
    protected Category food;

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
        user.setPhoneNumber(ME);
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", "u1");
        Contact me = contact("Asha Rao", ME);
        me.setIsMe(true);
        me.setVerified(true);
        DaoFactory.getContactDao(cs).update(me);

        Bank bank = new Bank("First City Bank");
        bank.setId("bank-fcb");
        bank.setBankCode("FCB");
        DaoFactory.getBankDao(cs).create(bank);
        UserAccount account = new UserAccount();
        account.setId(ACCOUNT);
        account.setType("bank");
        account.setName("First City Bank");
        account.setBankName("First City Bank");
        account.setBankId("bank-fcb");
        account.setUserId("u1");
        account.setCurrentBalance(10000);
        DaoFactory.getUserAccountDao(cs).create(account);

        unknown = category("cat-unknown", "Unknown", "expense", "default");
        food = category("cat-food", "Food", "expense", "default");
        category("cat-cash-spend", "Cash Spend", "expense", "default");
        category("cat-cash-income", "Cash Income", "expense", "default");
        category("cat-income", "Income", "expense", "default");
        category("cat-loan-in", "Loan", "transfer-in", "default");
        category("cat-loan-out", "Loan", "transfer-out", "default");
    }

    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @After
    public void closeDatabase() throws Exception {
        ScreenTestSupport.closeScreensAndDatabase(controllers);
    }

    protected Contact contact(String name, String phone) throws Exception {
        Contact c = new Contact();
        c.setName(name);
        c.setPhoneNumber(phone);
        DaoFactory.getContactDao(cs).create(c);
        return c;
    }

    protected Category category(String id, String name, String type, String bucket) throws Exception {
        Category c = new Category();
        c.setCategoryId(id);
        c.setName(name);
        c.setType(type);
        c.setBucketName(bucket);
        c.setColor("#FF9800");
        c.setIconFileName(name.toLowerCase());
        DaoFactory.getCategoryDao(cs).create(c);
        return c;
    }

    protected UserTransaction stored(String merchant, double amount, String categoryId) throws Exception {
        UserTransaction t = new UserTransaction();
        t.setUserId("u1");
        t.setAccountId(ACCOUNT);
        t.setAccountType("bank");
        t.setBankName("First City Bank");
        t.setMsgType("debit-transaction");
        t.setMsgSubType("expense");
        t.setTxnType("regular");
        t.setAmount(amount);
        Date now = new Date();
        t.setDate(now);
        t.setTxnDate(now);
        t.setMerchantName(merchant);
        t.setCategoryId(categoryId);
        t.setMsgId("test-" + merchant + "-" + amount);
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        MasterDataCache.getInstance(app, true);
        AccountFilter.load(app);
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

    protected static void answerLatestDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        settle();
    }

    protected static void confirmLatestDialog() {
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Calls a method of the activity (any access) by name with the given arguments. */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    Object result = m.invoke(target, args);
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

    /** The result a picker screen hands back, as onActivityResult gets it. */
    protected static void result(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        call(activity, "onActivityResult", requestCode, resultCode, data);
    }
}
