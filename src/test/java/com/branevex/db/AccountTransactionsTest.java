package com.branevex.db;

import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTransactionsTest extends DataTestBase {

    @Test
    public void accountAndItsTransactionsAreStoredAndReadBackByTheScreensQueries() throws Exception {
        Date now = new Date();
        UserAccountDao accountDao = DaoFactory.getUserAccountDao(cs);
        accountDao.create(account("hdx-1234", "HDX", UserAccount.TYPE_BANK_ACCOUNT, "personal"));

        UserTransactionDao txDao = DaoFactory.getUserTransactionDao(cs);
        txDao.create(txn("hdx-1234", "debit-transaction", "expense", 250.0, new Date(now.getTime() - 3 * DAY)));
        txDao.create(txn("hdx-1234", "debit-transaction", "expense", 99.5, new Date(now.getTime() - DAY)));
        txDao.create(txn("hdx-1234", "credit-transaction", "income", 5000.0, new Date(now.getTime() - 2 * DAY)));
        UserTransaction deleted = txn("hdx-1234", "debit-transaction", "expense", 10.0, new Date(now.getTime() - DAY));
        deleted.setMarkedAsDelete(true);
        txDao.create(deleted);

        UserAccount stored = accountDao.queryForId("hdx-1234");
        assertEquals("HDX", stored.getBankName());
        assertEquals(UserAccount.TYPE_BANK_ACCOUNT, stored.getType());

        // the account screen: its debits and credits, newest first, without deleted ones
        Date from = new Date(now.getTime() - 7 * DAY);
        List<UserTransaction> accountTxns = txDao.getTxnsByAccountIds(Arrays.asList("hdx-1234"), from, now);
        assertEquals(3, accountTxns.size());
        assertEquals(99.5, accountTxns.get(0).getAmount(), 0.001);
        assertEquals(5000.0, accountTxns.get(1).getAmount(), 0.001);
        assertEquals(250.0, accountTxns.get(2).getAmount(), 0.001);

        // the spend screens: the period's expenses
        List<UserTransaction> expenses = txDao.getExpenseTxnList(from, now);
        assertEquals(2, expenses.size());
        for (UserTransaction expense : expenses) {
            assertEquals("hdx-1234", expense.getAccountId());
            assertFalse(expense.isMarkedAsDelete());
        }
        assertTrue(txDao.getExpenseTxnList(new Date(now.getTime() - 30 * DAY), from).isEmpty());
    }
}
