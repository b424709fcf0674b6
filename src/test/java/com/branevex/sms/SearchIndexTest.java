package com.branevex.sms;

import android.content.Intent;

import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.IndexingService;
import com.j256.ormlite.dao.GenericRawResults;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 5: the search index (IndexingService) holds the stored transactions, so the search table
 * finds one by its merchant.
 */
public class SearchIndexTest extends SmsTestBase {

    @Test
    public void theIndexFindsATransactionByItsMerchant() throws Exception {
        long now = System.currentTimeMillis();
        SmsTransactionParser parser = new SmsTransactionParser(app, user);
        parser.initWithConnectionSource(cs);
        parser.saveTransactions(app, cs, new ArrayList<UserTransaction>(Arrays.asList(
                sms("HDFCBK", hdfcDebit("500.00", "AMAZON", new Date(now - 2 * HOUR), "10,000.00"), now - 2 * HOUR),
                sms("HDFCBK", hdfcDebit("300.00", "UBER", new Date(now - HOUR), "9,700.00"), now - HOUR))));
        Utils.putInt(app, "moneyview.version", Utils.getAppVersion(app));

        handle(IndexingService.class, new Intent(app, IndexingService.class));

        GenericRawResults<String[]> found = txnDao().queryRaw("SELECT docid FROM txn_search WHERE txn_search MATCH 'uber'");
        List<String[]> rows = found.getResults();
        assertEquals(1, rows.size());
        assertEquals(String.valueOf(byMerchant("UBER").getId()), rows.get(0)[0]);
    }
}
