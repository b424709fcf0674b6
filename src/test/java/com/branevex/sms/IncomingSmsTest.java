package com.branevex.sms;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.IncomingSmsIntentService;
import com.branevex.utils.DateUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: an SMS that arrives (SMS_RECEIVED with its PDUs) is stored as its transaction and the app
 * is told; the parts of a long SMS are joined first.
 */
public class IncomingSmsTest extends SmsTestBase {

    /** Broadcasts the SMS as the phone does and runs the service that the receiver starts. */
    private void receive(Object[] pdus) throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", pdus);
        sms.putExtra("format", "3gpp");
        shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS);
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(IncomingSmsIntentService.class.getName(), started.getComponent().getClassName());
        handle(IncomingSmsIntentService.class, started);
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void arrivingBankSmsIsStoredAndTheAppIsTold() throws Exception {
        receive(new Object[]{Pdus.deliver("VM-HDFCBK", hdfcDebit("500.00", "AMAZON", new Date(), "10,000.00"))});

        assertEquals(1, txnCount());
        UserTransaction txn = byMerchant("AMAZON");
        assertEquals(500.0, txn.getAmount(), 0.001);
        assertEquals("HDFCBK", txn.getAddress());
        assertEquals("HDFC-x1234", txn.getAccountId());
        assertTrue(txn.isRealtime());
        assertEquals(10000.0, accountDao().queryForId("HDFC-x1234").getCurrentBalance(), 0.001);
        assertTrue(broadcastActions().contains("com.branevex.NEW_MESSAGES"));
        assertTrue(broadcastActions().contains("com.branevex.NEW_SMS"));
    }

    @Test
    public void theTwoPartsOfALongSmsAreJoinedBeforeParsing() throws Exception {
        String text = hdfcCredit("25,000.00", "NEFT-ACME CORP", new Date(), "35,000.00");
        int cut = text.indexOf(" by ");
        receive(Pdus.multipart("VM-HDFCBK", 7, text.substring(0, cut), text.substring(cut)));

        assertEquals(1, txnCount());
        UserTransaction txn = txnDao().getAllTxns().get(0);
        assertEquals(text, txn.getMsg());
        assertEquals(25000.0, txn.getAmount(), 0.001);
        assertEquals(35000.0, accountDao().queryForId("HDFC-x1234").getCurrentBalance(), 0.001);
    }

    @Test
    public void anOlderSmsBringsItsMonthIntoThePeriodsTheCashScreenLoads() throws Exception {
        // the cache was read when there were no transactions: this month only
        assertEquals(1, MasterDataCache.getInstance(app).getTimePeriods().size());

        receive(new Object[]{Pdus.deliver("VM-HDFCBK", hdfcDebit("500.00", "AMAZON", DateUtils.addMonths(new Date(), -2), "10,000.00"))});

        assertEquals(3, MasterDataCache.getInstance(app).getTimePeriods().size());
    }

    @Test
    public void smsFromAPersonIsNotStored() throws Exception {
        receive(new Object[]{Pdus.deliver("+919812345678", "Rs.500.00 spent on dinner, pay me back")});

        assertEquals(0, txnDao().countOf());
    }
}
