package com.branevex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.IndexingService;
import com.branevex.services.rules.UserBillsRuleEngineService;
import com.branevex.utils.DateUtils;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 2: bill matching after NEW_MESSAGES. */
public class BillMatchingTest extends BackgroundTestBase {

    private UserTransactionDao txns;

    @Before
    public void setUp() throws Exception {
        registerUser();
        AppConfig.skipContactSync = true;
        Utils.putInt(app, "moneyview.version", Utils.getAppVersion(app));
        Biller card = new Biller();
        card.setId("b-citycard");
        card.setName("City Bank Credit Card");
        card.setNormalizedName("citybank");
        card.setAlias("CITYCC");
        card.setBillTypeIds("1");
        DaoFactory.getBillerDao(cs).create(card);
        MasterDataCache.getInstance(app, true);
        txns = DaoFactory.getUserTransactionDao(cs);
    }

    @After
    public void restore() {
        AppConfig.skipContactSync = false;
    }

    private UserTransaction sms(String msgType, String msgSubType, String vendor, String account, double amount,
                                int daysAgo, String text) throws Exception {
        UserTransaction t = txn(msgType, msgSubType, null, amount, DateUtils.addDays(new Date(), -daysAgo));
        t.setVendor(vendor);
        t.setMerchantName(vendor);
        t.setMerchantAccountId(account);
        t.setAccountType("credit-card");
        t.setBankName("City Bank");
        t.setMsg(text);
        txns.create(t);
        return t;
    }

    private UserTransaction statement(int daysAgo, int dueInDays) throws Exception {
        UserTransaction t = sms("service-notification", "cc-statement", "CITYCC", "XXXX4444", 0, daysAgo,
                "Statement for City Bank card XX4444: total due Rs 5400, pay by due date");
        t.setTotAmountDue(5400);
        t.setMinAmountDue(270);
        t.setDueDate(DateUtils.startOfDay(DateUtils.addDays(new Date(), dueInDays)));
        txns.update(t);
        return t;
    }

    private List<Integer> notificationTypes() throws Exception {
        List<Integer> types = new ArrayList<Integer>();
        for (UserNotification n : DaoFactory.getUserNotificationDao(cs).queryForAll()) {
            types.add(n.getType());
        }
        return types;
    }

    @Test
    public void statementsBecomeBillsPaymentsMarkThemPaidAndStrangersGetCards() throws Exception {
        UserTransaction first = statement(6, 12);
        statement(5, 12);   // the same statement again
        UserTransaction payment = sms("debit-transaction", "expense", "CITYCC", "4444", 5400, 1,
                "Payment of Rs 5400 received towards your City Bank card XX4444");
        sms("service-notification", "new-bill", "ACME GAS", "778812", 0, 2, "Your Acme Gas bill is due");

        Intent started = find(servicesStartedBy(new Intent("com.branevex.NEW_MESSAGES")),
                UserBillsRuleEngineService.class);
        handle(UserBillsRuleEngineService.class, started);
        handle(UserBillsRuleEngineService.class, new Intent(app, UserBillsRuleEngineService.class));

        List<UserBiller> billers = DaoFactory.getUserBillerDao(cs).queryForAll();
        assertEquals(1, billers.size());
        assertEquals("4444", billers.get(0).getBillerAccountId());
        List<UserBill> bills = DaoFactory.getUserBillDao(cs).queryForAll();
        assertEquals(1, bills.size());
        UserBill bill = bills.get(0);
        assertEquals(5400, bill.getTotalAmount(), 0.001);
        assertEquals(first.getId(), bill.getOnTransactionId());
        assertEquals(0, bill.getStatus());
        assertEquals(payment.getId(), bill.getOffTransactionId());
        assertEquals(bill.getId(), txns.queryForId(payment.getId()).getBillPaymentId());

        assertTrue(notificationTypes().toString(), notificationTypes().contains(UserNotification.NEW_BILL));
        boolean alerted = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            alerted |= "com.branevex.NEW_ALERTS".equals(i.getAction());
        }
        assertTrue(alerted);
        boolean indexed = false;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            indexed |= IndexingService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(indexed);
    }

    @Test
    public void newMessagesGiveADebitWithNoAccountAnAccountMissingCard() throws Exception {
        sms("debit-transaction", "expense", "METRO MART", null, 640, 0, "Rs 640 spent at METRO MART");

        handle(UserBillsRuleEngineService.class, find(servicesStartedBy(new Intent("com.branevex.NEW_MESSAGES")),
                UserBillsRuleEngineService.class));

        assertTrue(notificationTypes().toString(), notificationTypes().contains(UserNotification.ACCOUNT_MISSING));
    }

    @Test
    public void aPaymentThatMatchesNoBillAsksWhichBillItPaid() throws Exception {
        sms("debit-transaction", "expense", "CITYCC", "unknown", 999, 1, "Payment of Rs 999 received");
        handle(UserBillsRuleEngineService.class, new Intent(app, UserBillsRuleEngineService.class));
        assertEquals(0, DaoFactory.getUserBillDao(cs).queryForAll().size());
        assertTrue(notificationTypes().toString(), notificationTypes().contains(UserNotification.BILL_PAY));
    }

    @Test
    public void rerunningTheRulesDoesNotCountAnAccountsDebitsAgain() throws Exception {
        UserAccount account = new UserAccount();
        account.setId("acc-city");
        account.setUserId("u1");
        account.setType("bank");
        account.setBankName("City Bank");
        account.setCurrentBalance(20000);
        account.setDateCurrentUpdated(DateUtils.addDays(new Date(), -1));
        DaoFactory.getUserAccountDao(cs).create(account);
        UserTransaction spend = txn("debit-transaction", "expense", null, 500, new Date());
        spend.setAccountId("acc-city");
        spend.setBankName("City Bank");
        spend.setMsg("Rs 500 spent at METRO MART from your City Bank account");
        txns.create(spend);

        handle(UserBillsRuleEngineService.class, new Intent(app, UserBillsRuleEngineService.class));
        handle(UserBillsRuleEngineService.class, new Intent(app, UserBillsRuleEngineService.class));

        assertEquals(500, DaoFactory.getUserAccountDao(cs).queryForId("acc-city").getTotalDebit(), 0.001);
    }
}
