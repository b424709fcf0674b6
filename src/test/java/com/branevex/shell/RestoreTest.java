package com.branevex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.services.BackupRestoreService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Date;

/**
 * Job 2: on a new phone, an email whose account has a backup on the server is offered Restore,
 * which asks the account's passcode and restores the backup; a wrong passcode restores nothing.
 */
public class RestoreTest extends ShellTestBase {

    /**
     * A user registered with this passcode (a PIN, or the email when the user set none, as the first run registers
     * one) whose account and transaction were backed up to the server.
     */
    private User backedUpUser(String passcode) throws Exception {
        User user = registerOnServer(passcode);
        UserAccount account = new UserAccount();
        account.setId("HDFC-x1234");
        account.setName("HDFC x1234");
        account.setUserId(user.getId());
        account.setType("bank");
        account.setCurrentBalance(12000);
        DaoFactory.getUserAccountDao(cs).create(account);
        UserTransaction txn = new UserTransaction();
        txn.setUserId(user.getId());
        txn.setMsgId("HDFCBK-7");
        txn.setAccountId("HDFC-x1234");
        txn.setMsgType("debit-transaction");
        txn.setAmount(2500);
        txn.setDate(new Date());
        txn.setTxnDate(new Date());
        DaoFactory.getUserTransactionDao(cs).create(txn);
        Intent backup = new Intent(app, BackupRestoreService.class);
        BackupRestoreService service = Robolectric.buildService(BackupRestoreService.class, backup).create().get();
        Method handle = BackupRestoreService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, backup);
        service.onDestroy();
        assertEquals(1, server.backupCount());
        return user;
    }

    /** The launcher of the new phone after Restore and the passcode entered; setup started. */
    private LauncherActivity restoreWith(String passcode) throws Exception {
        LauncherActivity launcher = start(LauncherActivity.class, null);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.restore_account_layout).getVisibility());
        assertTrue(((TextView) launcher.findViewById(R.id.backup_info)).getText().toString().startsWith("Last backup:"));

        launcher.findViewById(R.id.restore_account_button).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(CapturePasscodeActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(EMAIL, ask.intent.getStringExtra("email"));

        CapturePasscodeActivity capture = start(CapturePasscodeActivity.class, ask.intent);
        ((EditText) capture.findViewById(R.id.passcode_input)).setText(passcode);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(launcher).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        settle();

        Intent restore = nextStartupIntent();
        assertTrue(restore.getBooleanExtra("backup_restore", false));
        assertEquals(passcode, restore.getStringExtra("passcode"));
        runStartupService(restore);
        return launcher;
    }

    @Test
    public void restoreAsksThePasscodeAndRestoresTheBackup() throws Exception {
        User user = backedUpUser("1234");
        newInstall();

        LauncherActivity launcher = restoreWith("1234");

        assertEquals(user.getId(), Utils.getString(app, "user_id", ""));
        UserTransaction txn = DaoFactory.getUserTransactionDao(cs).queryForAll().get(0);
        assertEquals(2500.0, txn.getAmount(), 0.001);
        assertNotNull(DaoFactory.getUserAccountDao(cs).queryForId("HDFC-x1234"));
        assertTrue(PasscodeLockManager.getInstance().getAppLock().isPasscodeSet());
        // setup goes on for the restored user and opens the app
        runStartupService(nextStartupIntent());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAccountWithoutAPinIsRestoredWithoutAskingOne() throws Exception {
        User user = backedUpUser(EMAIL);
        newInstall();

        LauncherActivity launcher = start(LauncherActivity.class, null);
        launcher.findViewById(R.id.restore_account_button).performClick();
        Intent restore = nextStartupIntent();
        assertTrue(restore.getBooleanExtra("forgot_mode", false));
        runStartupService(restore);

        assertEquals(user.getId(), Utils.getString(app, "user_id", ""));
        assertEquals(2500.0, DaoFactory.getUserTransactionDao(cs).queryForAll().get(0).getAmount(), 0.001);
    }

    @Test
    public void aWrongPasscodeRestoresNothingAndOffersTheEmailsAgain() throws Exception {
        backedUpUser("1234");
        newInstall();

        LauncherActivity launcher = restoreWith("9999");

        assertEquals("", Utils.getString(app, "user_id", ""));
        assertEquals(0, DaoFactory.getUserTransactionDao(cs).countOf());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.pick_account_layout).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
