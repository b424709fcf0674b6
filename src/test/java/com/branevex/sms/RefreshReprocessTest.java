package com.branevex.sms;

import android.content.Intent;
import android.os.Looper;

import com.branevex.SmsTransactionParser;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.RefreshSmsService;
import com.branevex.services.ReprocessIntentService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: refreshing (last month, then all) and reprocessing read the inbox again and store what is
 * missing, never a transaction twice.
 */
public class RefreshReprocessTest extends SmsTestBase {

    private void store(String address, String body, long date) {
        SmsTransactionParser parser = new SmsTransactionParser(app, user);
        parser.initWithConnectionSource(cs);
        parser.saveTransactions(app, cs, new ArrayList<UserTransaction>(Arrays.asList(sms(address, body, date))));
    }

    @Test
    public void refreshOfLastMonthThenOfAllStoresEachMessageOnce() throws Exception {
        long now = System.currentTimeMillis();
        long recent = now - 72 * HOUR;
        long old = now - 40 * 24 * HOUR;
        String recentBody = hdfcDebit("500.00", "AMAZON", new Date(recent), "10,000.00");
        inbox("VM-HDFCBK", recentBody, recent);
        inbox("VM-HDFCBK", hdfcDebit("800.00", "FLIPKART", new Date(old), "10,500.00"), old);
        store("HDFCBK", recentBody, recent);
        assertEquals(1, txnCount());

        handle(RefreshSmsService.class, new Intent(app, RefreshSmsService.class).putExtra("option", 0));
        assertEquals(1, txnCount());

        handle(RefreshSmsService.class, new Intent(app, RefreshSmsService.class).putExtra("option", 1));
        assertEquals(2, txnCount());
        assertEquals(800.0, byMerchant("FLIPKART").getAmount(), 0.001);
        assertEquals(1, txnDao().getAllByMsgId(byMerchant("AMAZON").getMsgId()).size());
    }

    @Test
    public void reprocessingStoresTheMissingRecentMessageOnly() throws Exception {
        long now = System.currentTimeMillis();
        String storedBody = hdfcDebit("500.00", "AMAZON", new Date(now - 3 * HOUR), "10,000.00");
        inbox("VM-HDFCBK", storedBody, now - 3 * HOUR);
        inbox("VM-HDFCBK", hdfcDebit("300.00", "UBER", new Date(now - 2 * HOUR), "9,700.00"), now - 2 * HOUR);
        store("HDFCBK", storedBody, now - 3 * HOUR);

        app.sendBroadcast(new Intent("com.branevex.REPROCESS_MESSAGES"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ReprocessIntentService.class.getName(), started.getComponent().getClassName());
        handle(ReprocessIntentService.class, started);

        assertEquals(2, txnCount());
        assertEquals(300.0, byMerchant("UBER").getAmount(), 0.001);
        assertEquals(9700.0, accountDao().queryForId("HDFC-x1234").getCurrentBalance(), 0.001);
    }

    @Test
    public void reprocessingSkipsAnInboxRowWithoutSenderAndStoresTheOlderMessage() throws Exception {
        long now = System.currentTimeMillis();
        inbox(null, "Photo message", now - HOUR);
        inbox("VM-HDFCBK", hdfcDebit("300.00", "UBER", new Date(now - 2 * HOUR), "9,700.00"), now - 2 * HOUR);

        handle(ReprocessIntentService.class, new Intent(app, ReprocessIntentService.class));

        assertEquals(1, txnCount());
        assertEquals(300.0, byMerchant("UBER").getAmount(), 0.001);
    }
}
