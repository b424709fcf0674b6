package com.branevex.bills;

import android.app.Activity;
import android.view.MenuItem;

import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.lists.ScreensTestBase;
import com.branevex.utils.DateUtils;
import com.branevex.utils.JsonDataImporter;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

/**
 * The lists' test base with the bill types and billers the app ships in the master data, and
 * helpers for the user's billers and bills.
 */
public abstract class BillsTestBase extends ScreensTestBase {

    protected static final String AIRTEL = "2c9f8f2c4858fbf001486dee5ba6346a";
    protected static final String VODAFONE = "2c9f8f2c4858fbf001486df728d13494";

    @Before
    public void masterData() throws Exception {
        // as the first run loads them
        JsonDataImporter.importJson("test", DaoFactory.getBillerTypeDao(cs), app, "biller_type.json", BillerType.class);
        JsonDataImporter.importJson("test", DaoFactory.getBillerDao(cs), app, "billers.json", Biller.class);
    }

    protected UserBiller userBiller(String billerId, String name, int typeId, String accountId) throws Exception {
        UserBiller ub = new UserBiller();
        ub.setUserId("u1");
        ub.setBillerId(billerId);
        ub.setBillerName(name);
        ub.setBillerTypeId(typeId);
        ub.setBillerAccountId(accountId);
        ub.setBillerAccountId1(accountId);
        ub.setBillCycle(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName());
        ub.setAmountDue(499);
        DaoFactory.getUserBillerDao(cs).create(ub);
        return ub;
    }

    protected UserBill bill(UserBiller biller, double amount, Date due, int status) throws Exception {
        UserBill bill = UserBill.create(biller, due, DaoFactory.getUserDao(cs).queryForId("u1"));
        bill.setTotalAmount(amount);
        bill.setStatus(status);
        DaoFactory.getUserBillDao(cs).create(bill);
        return bill;
    }

    protected static Date daysFromNow(int days) {
        return DateUtils.addDays(DateUtils.startOfDay(new Date()), days);
    }

    /** The toolbar's save (or other) action, as a tap on it. */
    protected static void menu(Activity activity, int id) {
        MenuItem item = new RoboMenuItem(id);
        activity.onOptionsItemSelected(item);
        settle();
    }
}
