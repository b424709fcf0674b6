package com.branevex.spend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SummaryActivity;
import com.branevex.whizlib.R;

import org.junit.Test;

/** Job 6: the cash card: withdrawn (with cash forwarded from last month), spent and left. */
public class CashCardTest extends SpendTestBase {

    private static String text(SummaryActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theCashCardShowsWithdrawnForwardedSpentAndLeft() throws Exception {
        spend("cat-food", 100, inMonth(0));
        txn("debit-transaction", "expense", "cash-withdrawal", 5000, null, inMonth(0));
        txn("credit-transaction", "cash", "cash-forward", 1000, null, inMonth(0));
        txn("debit-transaction", "cash", "cash-spend", 1500, "cat-food", inMonth(0));
        SummaryActivity home = start(SummaryActivity.class, new Intent());

        assertEquals(View.VISIBLE, home.findViewById(R.id.cash_wdl_container).getVisibility());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(6000), text(home, R.id.cash_wdl_total));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(1500), text(home, R.id.cash_spent));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(4500), text(home, R.id.cash_wdl_remaining));
        assertEquals(75, ((ProgressBar) home.findViewById(R.id.cash_wdl_spend_bar)).getProgress());
    }

    @Test
    public void cashAllSpentLeavesNothing() throws Exception {
        spend("cat-food", 100, inMonth(0));
        txn("debit-transaction", "expense", "cash-withdrawal", 1000, null, inMonth(0));
        txn("debit-transaction", "cash", "cash-spend", 1000, "cat-food", inMonth(0));
        SummaryActivity home = start(SummaryActivity.class, new Intent());
        assertEquals("NA", text(home, R.id.cash_wdl_remaining));
    }
}
