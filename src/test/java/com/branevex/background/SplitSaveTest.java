package com.branevex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.SmartNotificationActivity;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.helpers.SplitCalculator;
import com.branevex.split.SplitTransactionSaveTask;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

/** Job 7: saving a split or a loan writes the split rows, the members' balances and the amounts. */
public class SplitSaveTest extends BackgroundTestBase {

    private static final String ME = "+919800000001", BOB = "+919800000002", CHEN = "+919800000003",
            DEV = "+919800000004";

    /** The save task as a screen runs it. */
    static class SaveTask extends SplitTransactionSaveTask {
        final UserTransaction txn;

        SaveTask(BaseActivity activity, UserTransaction txn, SplitCalculator calculator) {
            super(activity);
            this.txn = txn;
            this.splitHelper = calculator;
            this.groupName = "";
        }

        @Override
        public UserTransaction getTransaction() {
            return txn;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveSplitTransaction();
            return null;
        }

        void save() {
            doInBackground();
        }
    }

    private ActivityController<SmartNotificationActivity> host;
    private BaseActivity activity;
    private UserAccountDao accounts;

    @Before
    public void setUp() throws Exception {
        registerUser();
        Contact me = new Contact();
        me.setName("Asha Rao");
        me.setPhoneNumber(ME);
        me.setIsMe(true);
        DaoFactory.getContactDao(cs).create(me);
        host = Robolectric.buildActivity(SmartNotificationActivity.class).create();
        activity = host.get();
        accounts = DaoFactory.getUserAccountDao(cs);
    }

    @After
    public void closeHost() {
        host.destroy();
    }

    private static SplitGroupMember member(String name, String phone) {
        SplitGroupMember m = new SplitGroupMember();
        m.setName(name);
        m.setPhoneNumber(phone);
        return m;
    }

    private UserTransaction dinner() throws Exception {
        UserTransaction t = txn("debit-transaction", "expense", "purchase", 900, new Date());
        t.setAccountType("bank");
        t.setMerchantName("Pizza Place");
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
    }

    private SplitCalculator splitThreeWays(UserTransaction t) throws Exception {
        SplitCalculator calc = new SplitCalculator(member("Asha Rao", ME), 900);
        calc.addMember(member("Bob", BOB));
        calc.addMember(member("Chen Li", CHEN));
        for (SplitGroupMember m : calc.getOtherMembers()) {
            m.setSplitAmount(300);
        }
        calc.getMeMember().setSplitAmount(300);
        new SaveTask(activity, t, calc).save();
        return calc;
    }

    private double balance(String phone) throws Exception {
        return accounts.queryForId(phone).getCurrentBalance();
    }

    @Test
    public void aSplitAndALoanWriteRowsBalancesAndAmounts() throws Exception {
        UserTransaction t = dinner();
        splitThreeWays(t);

        UserTransaction saved = DaoFactory.getUserTransactionDao(cs).queryForId(t.getId());
        assertNotNull(saved.getSplitTransactionDataId());
        assertEquals(300, saved.getAmount(), 0.001);
        assertEquals(900, saved.getAmountPaid(), 0.001);
        List<SplitTransaction> rows = DaoFactory.getSplitTransactionDao(cs)
                .getBySplitTransactionDataId(saved.getSplitTransactionDataId());
        assertEquals(3, rows.size());
        for (SplitTransaction row : rows) {
            assertEquals(300, row.getSplitAmount(), 0.001);
            assertEquals(ME, row.getPaidByGroupMemberPhoneNumber());
        }
        assertEquals(300, balance(BOB), 0.001);
        assertEquals(300, balance(CHEN), 0.001);

        Contact dev = new Contact();
        dev.setName("Dev Shah");
        dev.setPhoneNumber(DEV);
        UserTransaction loan = txn("debit-transaction", "loan-given", "transfer", 500, new Date());
        DaoFactory.getUserTransactionDao(cs).create(loan);
        new SaveTask(activity, loan, null).updateLoanData(dev, loan, true);

        assertEquals(500, balance(DEV), 0.001);
        UserTransaction savedLoan = DaoFactory.getUserTransactionDao(cs).queryForId(loan.getId());
        assertEquals(DEV, savedLoan.getReceiverAccountId());
        assertEquals(1, DaoFactory.getSplitTransactionDao(cs)
                .getBySplitTransactionDataId(savedLoan.getSplitTransactionDataId()).size());
    }

    @Test
    public void whenAnAddedMemberPaidTheirBalanceFallsByTheUsersShare() throws Exception {
        UserAccount devAccount = new UserAccount();
        devAccount.setId(DEV);
        devAccount.setName("Dev Shah");
        devAccount.setType("user");
        devAccount.setUserId("u1");
        devAccount.setCurrentBalance(500);
        accounts.create(devAccount);

        UserTransaction t = dinner();
        SplitCalculator calc = splitThreeWays(t);
        // Dev joins and paid the bill: 300 for Dev, 200 for each of the others
        SplitGroupMember dev = member("Dev Shah", DEV);
        calc.addMember(dev);
        calc.getMeMember().setPaidForSplit(false);
        dev.setPaidForSplit(true);
        for (SplitGroupMember m : calc.getOtherMembers()) {
            calc.setMemberAmount(m, m == dev ? 300 : 200);
        }
        calc.getMeMember().setSplitAmount(200);
        new SaveTask(activity, DaoFactory.getUserTransactionDao(cs).queryForId(t.getId()), calc).save();

        // Dev is owed the user's 200: 500 - 200
        assertEquals(300, balance(DEV), 0.001);
        assertEquals(4, DaoFactory.getSplitTransactionDao(cs).getBySplitTransactionDataId(
                DaoFactory.getUserTransactionDao(cs).queryForId(t.getId()).getSplitTransactionDataId()).size());
    }
}
