package com.branevex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BackupRestoreService;
import com.branevex.services.StartupService;
import com.branevex.utils.BackupTransfer;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;
import java.util.List;

/**
 * Job 3: the user's data is backed up to the server; a new install finds the backup by the
 * same email and restores it with the passcode, and not with a wrong one.
 */
public class BackupRestoreTest extends ServerTestBase {

    @Test
    public void aBackupIsRestoredOnANewInstallWithThePasscode() throws Exception {
        User user = backedUpUser();

        newInstall();
        // the phone's Google account carries the same email
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        List<User> found = new BaseClient(app, null).checkInstall();
        assertEquals(1, found.size());
        assertEquals(EMAIL, found.get(0).getEmail());
        assertNotNull(found.get(0).getLatestBackup());
        List<Intent> local = startupBroadcasts();

        startup(new Intent(app, StartupService.class).putExtra("backup_restore", true)
                .putExtra("user_name", EMAIL).putExtra("passcode", "1234"));

        Intent last = local.get(local.size() - 1);
        assertTrue(last.getBooleanExtra("download_backup", false));
        assertFalse(last.getBooleanExtra("error", true));
        assertEquals(user.getId(), storedUser().getId());
        UserTransaction txn = txnDao().queryForAll().get(0);
        assertEquals(2500.0, txn.getAmount(), 0.001);
        assertEquals("HDFC-x1234", txn.getAccountId());
        assertNotNull(DaoFactory.getUserAccountDao(cs).queryForId("HDFC-x1234"));
        assertFalse(Utils.getBoolean(app, "first_run", true));
        assertNotNull(BackupTransfer.getLastBackupDate(app));
    }

    @Test
    public void aWrongPasscodeRestoresNothing() throws Exception {
        backedUpUser();
        newInstall();
        List<Intent> local = startupBroadcasts();

        startup(new Intent(app, StartupService.class).putExtra("backup_restore", true)
                .putExtra("user_name", EMAIL).putExtra("passcode", "9999"));

        Intent last = local.get(local.size() - 1);
        assertTrue(last.getBooleanExtra("check_backup", false));
        assertTrue(last.getBooleanExtra("error", false));
        assertEquals(1001, last.getIntExtra("code", 0));
        assertEquals(0, txnDao().countOf());
        assertTrue(Utils.getBoolean(app, "first_run", true));
    }

    /** A registered user with an account and a transaction, backed up by BackupRestoreService. */
    private User backedUpUser() throws Exception {
        User user = registerOnServer(EMAIL, "1234");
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
        txnDao().create(txn);

        handle(BackupRestoreService.class, new Intent(app, BackupRestoreService.class));

        assertEquals(1, server.backupCount());
        assertNotNull(BackupTransfer.getLastBackupDate(app));
        return user;
    }
}
