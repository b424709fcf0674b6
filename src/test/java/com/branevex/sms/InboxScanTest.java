package com.branevex.sms;

import android.content.Intent;
import android.os.Looper;

import com.branevex.services.InitIntentService;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the inbox scan (InitBroadcastReceiver, at boot, with InitIntentService) stores the
 * inbox's bank messages once; a later scan stores only what came after.
 */
public class InboxScanTest extends SmsTestBase {

    private void scan() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (InitIntentService.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        assertNotNull(started);
        handle(InitIntentService.class, started);
    }

    @Test
    public void firstScanStoresTheBankMessagesOnceAndALaterScanOnlyTheNewOnes() throws Exception {
        long now = System.currentTimeMillis();
        inbox("VM-HDFCBK", hdfcDebit("500.00", "AMAZON", new Date(now - 5 * HOUR), "10,000.00"), now - 5 * HOUR);
        inbox("AD-HDFCBK", hdfcCredit("25,000.00", "NEFT-ACME CORP", new Date(now - 4 * HOUR), "35,000.00"), now - 4 * HOUR);
        inbox("+919812345678", "Reached home, call you later", now - 3 * HOUR);
        inbox("VM-HDFCBK", "482913 is the OTP for your HDFC Bank transaction. Do not share it.", now - 2 * HOUR);

        scan();
        assertEquals(2, txnCount());
        assertEquals(2, txnDao().countOf());
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("com.branevex.NEW_SMS"));
        assertTrue(actions.contains("com.branevex.INIT_COMPLETE"));

        inbox("ICICIB", "INR 1,250.00 spent on ICICI Bank Credit Card XX9876 on "
                + new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(new Date(now - HOUR))
                + " at SWIGGY. Avl Lmt: INR 48,750.00", now - HOUR);
        scan();
        assertEquals(3, txnCount());
        assertEquals(1250.0, byMerchant("SWIGGY").getAmount(), 0.001);
        assertEquals(35000.0, accountDao().queryForId("HDFC-x1234").getCurrentBalance(), 0.001);
    }

    @Test
    public void scanStoresTheBankMessagesEvenWhenTheRelayNumberSentAOneLetterReply() throws Exception {
        long now = System.currentTimeMillis();
        inbox("VM-HDFCBK", hdfcDebit("500.00", "AMAZON", new Date(now - 2 * HOUR), "10,000.00"), now - 2 * HOUR);
        inbox("+919000000001", "K", now - HOUR);

        scan();
        assertEquals(1, txnCount());
        assertEquals(500.0, byMerchant("AMAZON").getAmount(), 0.001);
    }
}
