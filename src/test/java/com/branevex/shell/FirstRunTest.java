package com.branevex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.activities.NoDataFlowActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.activities.TnCActivity;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

/**
 * Job 1: first run. The user picks an email and Create, setup runs (StartupService against the
 * server), and Start leads to the no-data flow when no bank SMS was found, or to the summary.
 */
public class FirstRunTest extends ShellTestBase {

    /** The launcher on a new phone, set up until Start is offered. */
    private LauncherActivity createAccountAndSetUp() throws Exception {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        assertEquals(EMAIL, ((TextView) launcher.findViewById(R.id.email_tv)).getText().toString());
        assertEquals(View.GONE, launcher.findViewById(R.id.restore_account_layout).getVisibility());

        launcher.findViewById(R.id.create_account_btn).performClick();
        Intent setup = nextStartupIntent();
        assertEquals(EMAIL, setup.getStringExtra("user_name"));
        runStartupService(setup);

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.start_btn).getVisibility());
        return launcher;
    }

    @Test
    public void theSavedEmailStaysChosenWhenThePhoneHasTwoAccounts() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("ravi@example.com", "com.google"));
        Utils.putString(app, "account_name", "ravi@example.com");

        LauncherActivity launcher = start(LauncherActivity.class, null);

        assertEquals("ravi@example.com", ((TextView) launcher.findViewById(R.id.email_tv)).getText().toString());
        assertEquals("ravi@example.com", Utils.getString(app, "account_name", null));
    }

    @Test
    public void withoutBankSmsStartLeadsThroughTheNoDataFlowToTheSummary() throws Exception {
        LauncherActivity launcher = createAccountAndSetUp();

        launcher.findViewById(R.id.start_btn).performClick();
        Intent noData = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NoDataFlowActivity.class.getName(), noData.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        NoDataFlowActivity flow = start(NoDataFlowActivity.class, noData);
        flow.findViewById(R.id.lets_go_btn).performClick();
        settle();
        flow.findViewById(R.id.radio_is_bank_account_present_no).performClick();
        settle();
        flow.findViewById(R.id.proceedBtn).performClick();

        Intent summary = shadowOf(flow).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertTrue(summary.getBooleanExtra("PROPERTY_NODATA_AFTER_FLOW", false));
        assertTrue(flow.isFinishing());
    }

    @Test
    public void theTermsLinkOfTheFirstRunScreenOpensTheTerms() throws Exception {
        LauncherActivity launcher = createAccountAndSetUp();

        assertEquals(View.VISIBLE, launcher.findViewById(R.id.tnc_layout).getVisibility());
        launcher.findViewById(R.id.tnc_text).performClick();
        assertEquals(TnCActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewUserWhomTheServersReferralCampaignCoversGetsReferAndEarn() throws Exception {
        createAccountAndSetUp();

        // the registration's answer, which the drawer's "Refer and Earn" rests on
        assertTrue(DaoFactory.getUserDao(cs).queryForId(Utils.getString(app, "user_id", "")).isReferralEnabled());
    }

    @Test
    public void withBankSmsStartLeadsStraightToTheSummary() throws Exception {
        long now = System.currentTimeMillis();
        inboxSms("VM-HDFCBK", hdfcDebit("450.00", "SWIGGY", new java.util.Date(now - 60000), "9,550.00"), now - 60000);
        LauncherActivity launcher = createAccountAndSetUp();

        launcher.findViewById(R.id.start_btn).performClick();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
