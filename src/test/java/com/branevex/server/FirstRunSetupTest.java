package com.branevex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.patch.PatchManager;
import com.branevex.services.StartupService;
import com.branevex.whizlib.R;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Job 1: first-run setup (StartupService with a user name and passcode) against the server.
 */
public class FirstRunSetupTest extends ServerTestBase {

    @Test
    public void firstRunRegistersLoadsTheServersDataParsesTheInboxAndSetsUp() throws Exception {
        Utils.putBoolean(app, "use_bundled_data", false);
        long now = System.currentTimeMillis();
        inbox("VM-HDFCBK", hdfcDebit("450.00", "SWIGGY", new Date(now - 60000), "9,550.00"), now - 60000);
        List<Intent> local = startupBroadcasts();

        startup(new Intent(app, StartupService.class).putExtra("user_name", EMAIL).putExtra("passcode", "1234"));

        // registered: the server knows the user, the phone keeps its id and key
        String userId = Utils.getString(app, "user_id", "");
        JsonObject onServer = server.users().get(userId);
        assertEquals(EMAIL, onServer.get("email").getAsString());
        User user = storedUser();
        assertEquals(onServer.get("privateKey").getAsString(), user.getPrivateKey());
        assertTrue(user.isVerified());

        // the master data came from the server (its referral campaign is not bundled), the
        // banks' SMS commands with it
        assertEquals(1, DaoFactory.getReferralCampaignDao(cs).countOf());
        assertEquals(4, DaoFactory.getBankSmsTemplateDao(cs).countOf());
        assertTrue(DaoFactory.getMsgTemplateDao(cs).getTemplatesForAddress("HDFCBK").size() > 0);

        // the inbox is parsed; today's transaction went to the server, whose merchant it now has
        List<UserTransaction> txns = txnDao().queryForAll();
        assertEquals(1, txns.size());
        assertEquals(450.0, txns.get(0).getAmount(), 0.001);
        assertEquals("Swiggy", txns.get(0).getMerchantName());
        assertEquals("cat-food", txns.get(0).getCategoryId());
        assertEquals(1, server.records(userId, "transactions").size());
        assertEquals(1, DaoFactory.getUserAccountDao(cs).countOf());

        // alarms and the sync account
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);

        // progress, done, and the app told of the new messages
        boolean done = false;
        int lastPc = -1;
        for (Intent i : local) {
            assertTrue(i.getIntExtra("pc", 0) >= lastPc || i.hasExtra("desc"));
            lastPc = Math.max(lastPc, i.getIntExtra("pc", 0));
            done |= i.getBooleanExtra("done", false);
        }
        assertTrue(done);
        List<Intent> newMessages = broadcasts("com.branevex.NEW_MESSAGES");
        assertEquals(1, newMessages.size());
        assertTrue(newMessages.get(0).getBooleanExtra("firstRun", false));
        assertFalse(Utils.getBoolean(app, "first_run", true));
        assertEquals(Utils.getAppVersion(app), Utils.getInt(app, "moneyview.version", 0));
    }

    @Test
    public void anEmailRegisteredWithAnotherPasscodeAsksForThePasscode() throws Exception {
        registerOnServer(EMAIL, "1234");
        newInstall();
        List<Intent> local = startupBroadcasts();

        startup(new Intent(app, StartupService.class).putExtra("user_name", EMAIL).putExtra("passcode", "9999"));

        Intent prompt = local.get(local.size() - 1);
        assertTrue(prompt.getBooleanExtra("passwordPrompt", false));
        assertTrue(prompt.getBooleanExtra("passwordWrong", false));
        assertEquals(0, txnDao().countOf());
        assertTrue(broadcasts("com.branevex.NEW_MESSAGES").isEmpty());
    }

    @Test
    public void anUpgradeRunsThePatchesOfTheVersionsInBetween() throws Exception {
        registerOnServer(EMAIL, "1234");
        Utils.putInt(app, "moneyview.version", 43);

        startup(new Intent(app, StartupService.class).putExtra("user_name", EMAIL).putExtra("passcode", "1234"));

        // PatcherV44 loads the app's own message templates, PatcherV48 the split category
        assertFalse(DaoFactory.getMsgTemplateDao(cs).getTemplatesForAddress("MONVEW").isEmpty());
        assertEquals(1, DaoFactory.getCategoryDao(cs).queryForEq("categoryId", "cat-split").size());
        assertEquals(Utils.getAppVersion(app), Utils.getInt(app, "moneyview.version", 0));
    }

    @Test
    public void patcherV36SetsTheCycleOfQuarterlyAndAnnualBillers() throws Exception {
        User user = registerOnServer(EMAIL, "1234");
        UserBiller quarterly = biller(user, UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName(), 1);
        UserBiller annual = biller(user, UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName(), Calendar.MAY);

        PatchManager.getPatcher(app, cs, user, 36, null).apply();

        // the cycle ends 21 days before the next due date and starts one cycle earlier, a day on;
        // a quarterly start month is kept within its quarter
        check(DaoFactory.getUserBillerDao(cs).queryForId(quarterly.getId()), Calendar.MONTH, -3, 3);
        check(DaoFactory.getUserBillerDao(cs).queryForId(annual.getId()), Calendar.YEAR, -1, 12);
    }

    private void check(UserBiller biller, int cycleField, int cycleAmount, int months) {
        Calendar end = Calendar.getInstance();
        end.setTime(biller.getNextDueDate());
        end.add(Calendar.DAY_OF_YEAR, -21);
        assertEquals(end.get(Calendar.MONTH), biller.getCycleEndMonth());
        assertEquals(end.get(Calendar.DATE), biller.getCycleEndDay());
        Calendar start = (Calendar) end.clone();
        start.add(cycleField, cycleAmount);
        start.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(start.get(Calendar.MONTH) % months, biller.getCycleStartMonth());
        assertEquals(start.get(Calendar.DATE), biller.getCycleStartDay());
    }

    private UserBiller biller(User user, String cycle, int dueMonth) throws Exception {
        UserBiller biller = new UserBiller();
        biller.setUserId(user.getId());
        biller.setBillerName("Power");
        biller.setBillCycle(cycle);
        biller.setDueDay(25);
        biller.setDueMonth(dueMonth);
        biller.setUserCreated(false);
        DaoFactory.getUserBillerDao(cs).create(biller);
        assertNotNull(biller.getNextDueDate());
        return biller;
    }
}
