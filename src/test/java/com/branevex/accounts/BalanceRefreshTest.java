package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;

import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.services.SmsSentBroadcastService;
import com.branevex.utils.JsonDataImporter;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Job 6: refreshing a balance sends the bank's balance-check SMS and reports the result. */
public class BalanceRefreshTest extends AccountsTestBase {

    /** The shipped banks and their SMS banking templates, as the first run loads them, and an HDFC account. */
    private void hdfcAccount(String id, String type) throws Exception {
        JsonDataImporter.importJson("test", DaoFactory.getBankDao(cs), app, "banks.json", Bank.class);
        JsonDataImporter.importJson("test", DaoFactory.getBankSmsTemplateDao(cs), app, "bank_sms_template.json", BankSmsTemplate.class);
        UserAccount account = account(id, type, 10000);
        account.setBankName("HDFC");
        account.setBankId("bank-hdfc");
        DaoFactory.getUserAccountDao(cs).update(account);
    }

    private static ShadowSmsManager.TextSmsParams refresh(AllAccountDetailsActivity activity, int container) {
        View refresh = ((LinearLayout) activity.findViewById(container)).getChildAt(0).findViewById(R.id.refresh_balance_btn);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        settle();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void theBalanceCheckSmsGoesToTheBankAndItsResultIsReported() throws Exception {
        hdfcAccount("HDFC-x1111", "bank");

        AllAccountDetailsActivity activity = start(AllAccountDetailsActivity.class, new Intent());
        ShadowSmsManager.TextSmsParams sms = refresh(activity, R.id.debit_account_list_container);
        assertNotNull(sms);
        assertTrue(sms.getDestinationAddress(), sms.getDestinationAddress().matches("\\+?[0-9]+"));
        assertEquals("BAL 1111", sms.getText());
        // the request is pending: the row shows progress instead of the refresh button
        View row = ((LinearLayout) activity.findViewById(R.id.debit_account_list_container)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.syncing_progress_bar).getVisibility());

        // the radio reports the SMS as sent
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmsSentBroadcastService.class.getName(), started.getComponent().getClassName());
        IntentService service = Robolectric.buildService(SmsSentBroadcastService.class).create().get();
        Method handle = SmsSentBroadcastService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        settle();

        assertEquals(1, DaoFactory.getUserAccountDao(cs).queryForId("HDFC-x1111").getBalanceCheckCount());
        assertEquals("SMS sent! Wait to receive updated a/c balance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardRowAsksForTheCardBalanceWithTheCardDigits() throws Exception {
        hdfcAccount("HDFC-x5678", "credit-card");

        AllAccountDetailsActivity activity = start(AllAccountDetailsActivity.class, new Intent());
        ShadowSmsManager.TextSmsParams sms = refresh(activity, R.id.credit_account_list_container);
        assertTrue(sms.getDestinationAddress(), sms.getDestinationAddress().matches("\\+?[0-9]+"));
        assertEquals("CCBAL 5678", sms.getText());
    }
}
