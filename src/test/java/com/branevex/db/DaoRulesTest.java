package com.branevex.db;

import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DaoRulesTest extends DataTestBase {

    @Test
    public void appEditsAreMarkedForSyncButTheSyncsOwnWritesAreNot() {
        UserLocationDao dao = DaoFactory.getUserLocationDao(cs);
        UserLocation location = new UserLocation();
        location.setUserId("u1");
        location.setLatitude(12.97f);
        location.setLongitude(77.59f);
        location.setDate(new Date());
        location.setSynced(true);
        dao.create(location);

        // an edit by the app: to be uploaded again
        location.setLatitude(12.98f);
        dao.update(location);
        assertFalse(dao.queryForId(location.getId()).isSynced());

        // the sync stores what it uploaded
        location.setSynced(true);
        dao.update(location, false);
        assertTrue(dao.queryForId(location.getId()).isSynced());
    }

    @Test
    public void unprocessedRowsOfTheGivenSendersAreTheOnlyOnesReturned() throws Exception {
        UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
        for (String sender : new String[] {"VM-HDFCBK", "AD-ICICIB"}) {
            UserTransaction row = txn("a-1", "", null, 100, new Date());
            row.setAddress(sender);
            row.setMsgTemplateId("");
            dao.create(row);
        }
        List<UserTransaction> rows = dao.getUnprocessedTransactions(Collections.singletonList("VM-HDFCBK"));
        assertEquals(1, rows.size());
        assertEquals("VM-HDFCBK", rows.get(0).getAddress());
    }

    @Test
    public void aFailedWriteReachesTheCallerAsSQLException() {
        UserAccountDao dao = DaoFactory.getUserAccountDao(cs);
        dao.create(account("a-1", "HDX", UserAccount.TYPE_BANK_ACCOUNT, "personal"));
        try {
            dao.create(account("a-1", "HDX", UserAccount.TYPE_BANK_ACCOUNT, "personal"));
            fail("a second account with the same id was stored");
        } catch (Exception e) {
            assertTrue(e instanceof SQLException);
        }
    }
}
