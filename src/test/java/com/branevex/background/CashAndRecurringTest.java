package com.branevex.background;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.rules.CashWithdrawalRuleEngineService;
import com.branevex.services.rules.RecurringPaymentsService;
import com.branevex.utils.DateUtils;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;
import java.util.List;

/** Job 3: a cash withdrawal gets its account; a recurring payment its pending cash transaction. */
public class CashAndRecurringTest extends BackgroundTestBase {

    private static final long HOUR = 60L * 60 * 1000;

    private UserTransaction withdrawal(double amount, String accountId, Date when) {
        UserTransaction t = txn("debit-transaction", "transfer-out", "cash-withdrawal", amount, when);
        t.setAddress("VM-CITYBK");
        t.setAccountId(accountId);
        return t;
    }

    @Test
    public void newMessagesRunTheCashAndRecurringRules() throws Exception {
        List<Intent> started = servicesStartedBy(new Intent("com.branevex.NEW_MESSAGES"));
        find(started, CashWithdrawalRuleEngineService.class);
        find(started, RecurringPaymentsService.class);
    }

    @Test
    public void aCashWithdrawalTakesTheAccountOfItsPair() throws Exception {
        registerUser();
        UserTransactionDao dao = DaoFactory.getUserTransactionDao(cs);
        Date now = new Date();
        UserTransaction atm = withdrawal(-2000, null, now);
        UserTransaction bank = withdrawal(2000, "CITY-x1234", new Date(now.getTime() - HOUR));
        UserTransaction old = withdrawal(-700, null, new Date(now.getTime() - 30 * HOUR));
        dao.create(atm);
        dao.create(bank);
        dao.create(old);

        handle(CashWithdrawalRuleEngineService.class, new Intent(app, CashWithdrawalRuleEngineService.class));

        assertEquals("CITY-x1234", dao.queryForId(atm.getId()).getAccountId());
        assertEquals(null, dao.queryForId(old.getId()).getAccountId());
    }

    @Test
    public void aRecurringPaymentCreatesItsPendingCashSpendOnce() throws Exception {
        registerUser();
        UserRecurringExpense maid = new UserRecurringExpense("Sunita", "household", 3000,
                UserRecurringExpense.FREQUENCY_MONTHLY, UserRecurringExpense.DUE_ON_BEG_OF_PERIOD,
                UserRecurringExpense.TYPE_DEFAULT_MAID);
        maid.setUserId("u1");
        Date due = maid.getCurrentDueDate();
        // last handled for the previous month's due date
        maid.setLastProcessedDueDate(DateUtils.addMonths(due, -1));
        DaoFactory.getUserRecurringExpenseDao(cs).create(maid);

        Intent run = new Intent(app, RecurringPaymentsService.class);
        handle(RecurringPaymentsService.class, run);
        handle(RecurringPaymentsService.class, run);

        List<UserTransaction> all = DaoFactory.getUserTransactionDao(cs).queryForAll();
        assertEquals(1, all.size());
        UserTransaction pending = all.get(0);
        assertEquals("mvure-" + maid.getId() + "-" + due.getTime(), pending.getMsgId());
        assertEquals("expense-pending", pending.getMsgSubType());
        assertEquals("cash-spend", pending.getTxnType());
        assertEquals(3000, pending.getAmount(), 0.001);
        assertEquals("Sunita", pending.getReceiverName());
        assertEquals(due, pending.getTxnDate());
    }
}
