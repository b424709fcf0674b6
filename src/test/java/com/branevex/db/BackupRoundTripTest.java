package com.branevex.db;

import android.content.Context;

import com.branevex.db.model.AppDataV2;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BackupRoundTripTest extends DataTestBase {

    @Test
    public void versionOneBackupRestoresRowsWithTheirSyncStateAndPreferences() throws Exception {
        User user = new User();
        user.setId("u1");
        DaoFactory.getUserAccountDao(cs).create(account("hdx-1", "HDX", UserAccount.TYPE_BANK_ACCOUNT, "business"));
        UserTransaction uploaded = txn("hdx-1", "debit-transaction", "expense", 120.0, new Date(1400000000000L));
        uploaded.setSynced(true);
        DaoFactory.getUserTransactionDao(cs).create(uploaded);
        app.getSharedPreferences("whizlib.preferences", Context.MODE_PRIVATE).edit().putInt("pin.tries", 2).commit();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppDataV2.backup(app, cs, user, out, null);

        helper.clearDatabase();
        app.getSharedPreferences("whizlib.preferences", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(DaoFactory.getUserTransactionDao(cs).queryForAll().isEmpty());

        final int[] last = new int[2];
        AppDataV2.restore(app, cs, user, new ByteArrayInputStream(out.toByteArray()),
                new AppDataV2.OnProgressUpdateListener() {
                    @Override
                    public void onProgressUpdate(int current, int total) {
                        last[0] = current;
                        last[1] = total;
                    }
                });

        assertEquals(last[1], last[0]);
        assertEquals("business", DaoFactory.getUserAccountDao(cs).queryForId("hdx-1").getSystemLabel());
        List<UserTransaction> txns = DaoFactory.getUserTransactionDao(cs).queryForAll();
        assertEquals(1, txns.size());
        assertEquals(120.0, txns.get(0).getAmount(), 0.001);
        assertEquals(1400000000000L, txns.get(0).getTxnDate().getTime());
        assertTrue(txns.get(0).isSynced());
        assertEquals(2, app.getSharedPreferences("whizlib.preferences", Context.MODE_PRIVATE).getInt("pin.tries", 0));
    }
}
