package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;

import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.services.SmsSentBroadcastService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Job 6: refreshing a balance sends the bank's balance-check SMS and reports the result. */
public class BalanceRefreshTest extends AccountsTestBase {

    @Test
    public void theBalanceCheckSmsGoesToTheBankAndItsResultIsReported() throws Exception {
        bank.setPrimarySmsContact("5676766");
        DaoFactory.getBankDao(cs).update(bank);
        BankSmsTemplate template = new BankSmsTemplate();
        template.setId("fcb-balance");
        template.setBankId(bank.getId());
        template.setType(BankSmsTemplate.BALANCE);
        template.setMessageSyntax("BAL");
        template.setEnabled(true);
        DaoFactory.getBankSmsTemplateDao(cs).create(template);
        account("FCB-x1111", "bank", 10000);

        AllAccountDetailsActivity activity = start(AllAccountDetailsActivity.class, new Intent());
        View row = ((LinearLayout) activity.findViewById(R.id.debit_account_list_container)).getChildAt(0);
        View refresh = row.findViewById(R.id.refresh_balance_btn);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        settle();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("5676766", sms.getDestinationAddress());
        assertEquals("BAL", sms.getText());
        // the request is pending: the row shows progress instead of the refresh button
        row = ((LinearLayout) activity.findViewById(R.id.debit_account_list_container)).getChildAt(0);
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

        assertEquals(1, DaoFactory.getUserAccountDao(cs).queryForId("FCB-x1111").getBalanceCheckCount());
        assertEquals("SMS sent! Wait to receive updated a/c balance", ShadowToast.getTextOfLatestToast());
    }
}
