package com.branevex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branevex.Utils;
import com.branevex.db.model.Biller;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.db.model.UserFeedback;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.JsonDataImporter;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;

/**
 * Job 2: sync sends what is new and marks it synced, brings the master data that changed on
 * the server, sends nothing twice, and holds the rate limit.
 */
public class SyncTest extends ServerTestBase {

    @Test
    public void syncSendsNewDataOnceBringsChangedMasterDataAndHoldsTheRateLimit() throws Exception {
        User user = registerOnServer(EMAIL, "1234");
        JsonDataImporter.importJson("test", DaoFactory.getBillerDao(cs), app, "billers.json", Biller.class);
        JsonDataImporter.importJson("test", DaoFactory.getCategoryDao(cs), app, "category.json", Category.class);
        UserTransaction txn = new UserTransaction();
        txn.setUserId(user.getId());
        txn.setMsgId("HDFCBK-1");
        txn.setAddress("HDFCBK");
        txn.setMsgType("debit-transaction");
        txn.setAmount(999);
        txn.setVendor("AMAZON");
        txn.setMerchantName("AMAZON");
        // the category the parser gives a debit card spend whose merchant it doesn't know yet
        txn.setCategoryId(DaoFactory.getCategoryDao(cs).queryForEq("name", "Debit Card").get(0).getCategoryId());
        txn.setDate(new Date());
        txn.setTxnDate(new Date());
        txnDao().create(txn);
        UserFeedback feedback = new UserFeedback();
        feedback.setUserId(user.getId());
        feedback.setFeedbackComments("Works well");
        feedback.setStarRating(5);
        feedback.setDate(new Date());
        DaoFactory.getUserFeedbackDao(cs).create(feedback);
        Thread.sleep(5);
        JsonObject changed = new JsonObject();
        changed.addProperty("id", "biller-tata-power");
        changed.addProperty("name", "Tata Power");
        changed.addProperty("billTypeIds", "6");
        server.putMasterData("billers", "id", changed);

        runSync();

        assertEquals(1, server.records(user.getId(), "transactions").size());
        assertEquals("Works well", server.records(user.getId(), "feedbacks").get(0).get("feedbackComments").getAsString());
        UserTransaction synced = txnDao().queryForId(txn.getId());
        assertTrue(synced.isSynced());
        assertEquals("Amazon", synced.getMerchantName());
        assertEquals("cat-shopping", synced.getCategoryId());
        assertTrue(DaoFactory.getUserFeedbackDao(cs).queryForId(feedback.getId()).isSynced());
        assertNotNull(DaoFactory.getBillerDao(cs).queryForId("biller-tata-power"));
        assertTrue(Utils.getLong(app, "last_sync_time", 0L) > 0);

        // the next sync (the daily forced one is done) sends nothing again
        int txnCalls = server.requestCount("transactions");
        int feedbackCalls = server.requestCount("feedbacks");
        int billerCalls = server.requestCount("billers/modified");
        runSync();
        assertEquals(txnCalls, server.requestCount("transactions"));
        assertEquals(feedbackCalls, server.requestCount("feedbacks"));
        assertEquals(billerCalls + 1, server.requestCount("billers/modified"));

        // a third within the hour is refused by the hourly limit
        runSync();
        assertEquals(billerCalls + 1, server.requestCount("billers/modified"));
    }
}
