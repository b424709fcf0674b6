package com.branevex.sms;

import android.content.Intent;

import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Biller;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.PhoneVerificationService;
import com.branevex.services.rules.UserBillsRuleEngineService;
import com.branevex.utils.DateUtils;
import com.branevex.utils.JsonDataImporter;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: bank SMS through the parser and its bundled templates become accounts and transactions;
 * what isn't a transaction stores none.
 */
public class SmsParserTest extends SmsTestBase {

    private List<UserTransaction> save(UserTransaction... messages) {
        SmsTransactionParser parser = new SmsTransactionParser(app, user);
        parser.initWithConnectionSource(cs);
        List<UserTransaction> list = new ArrayList<UserTransaction>(Arrays.asList(messages));
        parser.saveTransactions(app, cs, list);
        return list;
    }

    @Test
    public void debitAndCreditSmsGiveTheAccountAndItsTransactions() throws Exception {
        long now = System.currentTimeMillis();
        long debitAt = now - 3 * HOUR;
        save(sms("HDFCBK", hdfcDebit("500.00", "AMAZON", new Date(debitAt), "10,000.00"), debitAt),
                sms("HDFCBK", hdfcCredit("25,000.00", "NEFT-ACME CORP", new Date(now - HOUR), "35,000.00"), now - HOUR),
                sms("ICICIB", "INR 1,250.00 spent on ICICI Bank Credit Card XX9876 on " + new java.text.SimpleDateFormat(
                        "dd-MMM-yy", java.util.Locale.ENGLISH).format(new Date(now)) + " at SWIGGY. Avl Lmt: INR 48,750.00", now));

        assertEquals(3, txnCount());
        UserAccount account = accountDao().queryForId("HDFC-x1234");
        assertNotNull(account);
        assertEquals("bank", account.getType());
        // the later credit SMS updated the balance the debit SMS had set
        assertEquals(35000.0, account.getCurrentBalance(), 0.001);

        UserTransaction debit = byMerchant("AMAZON");
        assertEquals("debit-transaction", debit.getMsgType());
        assertEquals(500.0, debit.getAmount(), 0.001);
        assertEquals("HDFC-x1234", debit.getAccountId());
        assertEquals(debitAt, debit.getTxnDate().getTime());
        assertEquals(MasterDataCache.getInstance(app).getCategoryKey("Debit Card", "expense"), debit.getCategoryId());

        UserTransaction credit = null;
        for (UserTransaction t : txnDao().getAllTxns()) {
            if ("NEFT-ACME CORP".equals(t.getSenderName())) {
                credit = t;
            }
        }
        assertEquals("credit-transaction", credit.getMsgType());
        assertEquals("HDFC-x1234", credit.getAccountId());
        assertEquals(25000.0, credit.getAmount(), 0.001);

        UserAccount card = accountDao().queryForId("ICICI-x9876");
        assertEquals("credit-card", card.getType());
        assertEquals(48750.0, card.getCurrentAvailable(), 0.001);
        assertEquals(1250.0, byMerchant("SWIGGY").getAmount(), 0.001);
    }

    @Test
    public void aCardStatementSmsBecomesTheCardsBill() throws Exception {
        JsonDataImporter.importJson("test", DaoFactory.getBillerDao(cs), app, "billers.json", Biller.class);
        MasterDataCache.load(app, true);
        Utils.putInt(app, "moneyview.version", Utils.getAppVersion(app)); // as after the first run
        long now = System.currentTimeMillis();
        Date due = DateUtils.startOfDay(new Date(now + 20 * 24 * HOUR));
        save(sms("HDFCBK", "Statement for HDFC Bank Credit Card ending 5678: Total due Rs.15,230.00, Min due Rs.770.00, "
                + "Payment due by " + day(due) + ".", now));

        handle(UserBillsRuleEngineService.class, new Intent(app, UserBillsRuleEngineService.class));
        List<UserBill> bills = DaoFactory.getUserBillDao(cs).queryForAll();
        assertEquals(1, bills.size());
        assertEquals(15230.0, bills.get(0).getTotalAmount(), 0.001);
        assertEquals(770.0, bills.get(0).getMinAmount(), 0.001);
        assertEquals(due, bills.get(0).getDueDate());
        assertEquals("5678", DaoFactory.getUserBillerDao(cs).queryForId(bills.get(0).getUserBillerId()).getBillerAccountId());
    }

    @Test
    public void theAppsVerificationSmsVerifiesItsCode() throws Exception {
        save(sms("MONVEW", "Your verification code for Whiz is 482913.", System.currentTimeMillis()));

        Intent verify = shadowOf(app).getNextStartedService();
        assertEquals(PhoneVerificationService.class.getName(), verify.getComponent().getClassName());
        assertEquals("ACTION_VERIFY_CODE", verify.getStringExtra("ACTION_KEY"));
        assertEquals("482913", verify.getStringExtra("VERIFICATION_CODE_KEY"));
    }

    @Test
    public void otpPromotionAndUnknownMessagesStoreNoTransaction() throws Exception {
        long now = System.currentTimeMillis();
        List<UserTransaction> kept = save(
                sms("HDFCBK", "482913 is the OTP for your HDFC Bank transaction. Do not share it.", now - 3 * HOUR),
                sms("HDFCBK", "Get a pre-approved personal loan of Rs.5,00,000. Apply now.", now - 2 * HOUR),
                sms("HDFCBK", "Your new cheque book has been dispatched by courier.", now - HOUR));

        assertEquals(0, txnCount());
        assertEquals(0, accountDao().countOf());
        // only the message no template knows stays, as an unread SMS for a later reprocess
        assertEquals(1, kept.size());
        assertNull(kept.get(0).getMsgType());
    }

    @Test
    public void anOlderSmsReadLaterDoesNotRollTheBalanceBack() throws Exception {
        long now = System.currentTimeMillis();
        save(sms("HDFCBK", hdfcCredit("25,000.00", "NEFT-ACME CORP", new Date(now - HOUR), "35,000.00"), now - HOUR));
        long twoDaysAgo = now - 48 * HOUR;
        save(sms("HDFCBK", hdfcDebit("500.00", "AMAZON", new Date(twoDaysAgo), "10,000.00"), twoDaysAgo));

        assertEquals(2, txnCount());
        assertEquals(35000.0, accountDao().queryForId("HDFC-x1234").getCurrentBalance(), 0.001);
    }
}
