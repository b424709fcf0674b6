package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.branevex.Utils;
import com.branevex.activities.AccountTransactionsActivity;
import com.branevex.fragments.AccountTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 2: an account's transactions, page by page; a credit card's header and statement views. */
public class AccountTransactionsTest extends AccountsTestBase {

    private static List<AccountTransactionsFragment> pages(AccountTransactionsActivity activity) {
        List<AccountTransactionsFragment> pages = new ArrayList<AccountTransactionsFragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountTransactionsFragment) {
                pages.add((AccountTransactionsFragment) f);
            }
        }
        return pages;
    }

    private static int rows(AccountTransactionsFragment page) {
        return ((ListView) page.getView().findViewById(R.id.transactionList)).getAdapter().getCount();
    }

    private static Intent forAccount(String id) {
        return new Intent().putExtra("filter", id);
    }

    @Test
    public void transactionsShowPageByPageAndOlderPagesLoadAtTheBottom() throws Exception {
        account("FCB-x1111", "bank", 10000);
        Date thisMonth = DateUtils.addDays(DateUtils.startOfMonth(new Date()), 1);
        Date lastMonth = DateUtils.addDays(DateUtils.startOfMonth(new Date()), -3);
        txn("FCB-x1111", "debit-transaction", 250, thisMonth, "Cafe");
        txn("FCB-x1111", "credit-transaction", 5000, thisMonth, "Salary");
        txn("FCB-x1111", "debit-transaction", 99, lastMonth, "Books");
        txn("FCB-x9999", "debit-transaction", 75, thisMonth, "Elsewhere");

        AccountTransactionsActivity activity = start(AccountTransactionsActivity.class, forAccount("FCB-x1111"));
        assertEquals(1, pages(activity).size());
        assertEquals(2, rows(pages(activity).get(0)));

        Object scroll = field(activity, "transactionsScroll");
        Object bottomListener = field(scroll, "bottomListener");
        Method reached = bottomListener.getClass().getMethod("onBottomReached", boolean.class);
        reached.setAccessible(true);
        reached.invoke(bottomListener, true);
        settle();
        List<AccountTransactionsFragment> pages = pages(activity);
        assertEquals(2, pages.size());
        assertEquals(1, rows(pages.get(1)));
    }

    @Test
    public void aCreditCardShowsItsHeaderAndSwitchesToTheBillingCycle() throws Exception {
        account("FCB-x3333", "credit-card", -2000);
        txn("FCB-x3333", "debit-transaction", 300, new Date(), "Fuel");

        AccountTransactionsActivity activity = start(AccountTransactionsActivity.class, forAccount("FCB-x3333"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.account_balance_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statement_type_rg_container).getVisibility());
        assertEquals("monthly", pages(activity).get(0).getArguments().getString("statement_type"));

        ((RadioButton) activity.findViewById(R.id.statement_type_billing_cycle)).performClick();
        settle();
        assertTrue(Utils.getBoolean(app, "statement.viewtype.FCB-x3333", false));
        List<AccountTransactionsFragment> pages = pages(activity);
        assertEquals(1, pages.size());
        assertEquals("billing_cycle", pages.get(0).getArguments().getString("statement_type"));
        assertEquals(1, rows(pages.get(0)));
    }
}
