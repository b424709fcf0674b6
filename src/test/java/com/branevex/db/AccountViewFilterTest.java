package com.branevex.db;

import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AccountViewFilterTest extends DataTestBase {

    private Date now;

    @Before
    public void storeAccounts() throws Exception {
        now = new Date();
        UserAccountDao accountDao = DaoFactory.getUserAccountDao(cs);
        accountDao.create(account("visible-1", "HDX", UserAccount.TYPE_BANK_ACCOUNT, "personal"));
        accountDao.create(account("hidden-2", "SBX", UserAccount.TYPE_CREDIT_CARD, "personal"));
        accountDao.create(account("office-3", "AXX", UserAccount.TYPE_BANK_ACCOUNT, "business"));

        UserTransactionDao txDao = DaoFactory.getUserTransactionDao(cs);
        txDao.create(txn("visible-1", "debit-transaction", "expense", 11, new Date(now.getTime() - 4 * DAY)));
        txDao.create(txn("hidden-2", "debit-transaction", "expense", 22, new Date(now.getTime() - 3 * DAY)));
        UserTransaction office = txn("office-3", "debit-transaction", "expense", 33, new Date(now.getTime() - 2 * DAY));
        office.setSystemLabel("business");
        txDao.create(office);
        txDao.create(txn(null, "debit-transaction", "expense", 44, new Date(now.getTime() - DAY)));

        // the user hides the card's transactions (account settings)
        UserAccount card = accountDao.queryForId("hidden-2");
        card.setHideAccountTxns(true);
        accountDao.update(card);
    }

    @Test
    public void hiddenAccountsTransactionsAreLeftOutOfFilteredQueries() throws Exception {
        AccountFilter.getInstance(app).setAccountTypes(app, true, true);
        AccountFilter.load(app);
        Date from = new Date(now.getTime() - 7 * DAY);

        assertEquals(listOf(11, 33, 44), amounts(DaoFactory.getUserTransactionDao(cs, true).getExpenseTxnList(from, now)));
        assertEquals(listOf(11, 33, 44), amounts(DaoFactory.getUserTransactionDao(cs, true).queryForAll()));
        // the unfiltered DAO still sees every row
        assertEquals(listOf(11, 22, 33, 44), amounts(DaoFactory.getUserTransactionDao(cs).getExpenseTxnList(from, now)));

        List<String> accountIds = new ArrayList<String>();
        for (UserAccount account : DaoFactory.getUserAccountDao(cs, true).queryForAll()) {
            accountIds.add(account.getId());
        }
        Collections.sort(accountIds);
        assertEquals(listOf("office-3", "visible-1"), accountIds);
    }

    @Test
    public void labelChoiceAloneFiltersRawAndBuiltQueries() throws Exception {
        // personal only, and nothing hidden: the raw SQL gets a label condition with nothing
        // before it
        UserAccount card = DaoFactory.getUserAccountDao(cs).queryForId("hidden-2");
        card.setHideAccountTxns(false);
        DaoFactory.getUserAccountDao(cs).update(card);
        AccountFilter.getInstance(app).setAccountTypes(app, true, false);
        AccountFilter.load(app);
        UserTransactionDao filtered = DaoFactory.getUserTransactionDao(cs, true);
        Date from = new Date(now.getTime() - 7 * DAY);

        assertEquals(listOf(11, 22, 44), amounts(filtered.getExpenseTxnList(from, now)));
        Date latestPersonal = filtered.getMaxTxnDate(null, null);
        assertEquals(now.getTime() - DAY, latestPersonal.getTime());

        AccountFilter.getInstance(app).setAccountTypes(app, false, true);
        AccountFilter.load(app);
        assertEquals(listOf(33), amounts(filtered.getExpenseTxnList(from, now)));
        assertEquals(now.getTime() - 2 * DAY, filtered.getMaxTxnDate(null, null).getTime());
    }

    private static List<Integer> amounts(List<UserTransaction> txns) {
        List<Integer> amounts = new ArrayList<Integer>();
        for (UserTransaction txn : txns) {
            amounts.add((int) txn.getAmount());
        }
        Collections.sort(amounts);
        return amounts;
    }

    @SafeVarargs
    private static <T> List<T> listOf(T... values) {
        List<T> list = new ArrayList<T>();
        Collections.addAll(list, values);
        return list;
    }
}
