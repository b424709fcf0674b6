package com.branevex.sms;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.JsonDataImporter;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's database with the bundled categories and banks loaded (as the first run loads them),
 * a registered user, and the phone's SMS store (TestSmsProvider).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SmsTestBase {

    protected static final long HOUR = 60L * 60 * 1000;

    protected Application app;
    protected ConnectionSource cs;
    protected User user;
    private final List<IntentService> services = new ArrayList<IntentService>();

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
        JsonDataImporter.importJson("test", DaoFactory.getCategoryDao(cs), app, "category.json", Category.class);
        JsonDataImporter.importJson("test", DaoFactory.getBankDao(cs), app, "banks.json", Bank.class);
        MasterDataCache.load(app, true);

        user = new User();
        user.setId("u1");
        user.setEmail("asha@example.com");
        user.setFirstName("Asha");
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", "u1");
        Utils.putBoolean(app, "ready_for_sync", true);

        synchronized (TestSmsProvider.rows) {
            TestSmsProvider.rows.clear();
        }
        Robolectric.setupContentProvider(TestSmsProvider.class, "sms");
    }

    @After
    public void tearDownPhone() {
        for (IntentService service : services) {
            service.onDestroy();
        }
        BraneVexHelperManager.releaseHelper();
    }

    /** A received SMS in the phone's inbox. */
    protected void inbox(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", 1);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /** Creates the service as the system would and hands it the intent on this thread. */
    protected <T extends IntentService> T handle(Class<T> serviceClass, Intent intent) throws Exception {
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        services.add(service);
        Method onHandleIntent = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return service;
    }

    protected UserTransactionDao txnDao() {
        return DaoFactory.getUserTransactionDao(cs);
    }

    protected UserAccountDao accountDao() {
        return DaoFactory.getUserAccountDao(cs);
    }

    /** Debit and credit transactions stored. */
    protected long txnCount() throws Exception {
        return txnDao().getCreditDebitTxnCount(null, null);
    }

    protected UserTransaction byMerchant(String merchant) throws Exception {
        for (UserTransaction t : txnDao().getAllTxns()) {
            if (merchant.equalsIgnoreCase(t.getMerchantName())) {
                return t;
            }
        }
        return null;
    }

    protected static String day(Date date) {
        return new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH).format(date);
    }

    protected static String hdfcDebit(String amount, String merchant, Date date, String balance) {
        return "Rs." + amount + " spent on HDFC Bank Debit Card ending 1234 at " + merchant + " on " + day(date)
                + ". Avl bal: Rs." + balance;
    }

    protected static String hdfcCredit(String amount, String from, Date date, String balance) {
        return "Rs." + amount + " credited to a/c XX1234 on " + day(date) + " by " + from + ". Avl bal: Rs." + balance;
    }

    protected static UserTransaction sms(String address, String body, long date) {
        UserTransaction txn = new UserTransaction();
        txn.setAddress(address);
        txn.setOriginalAddress(address);
        txn.setMsg(body);
        txn.setDate(new Date(date));
        txn.setUserId("u1");
        return txn;
    }
}
