package com.branevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.CashTransactionsActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.CashTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.views.BottomReachedListener;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 4: the cash balance per period, older periods on scroll, and forwarding cash. */
public class CashTransactionsTest extends ScreensTestBase {

    private Date thisMonth;
    private Date lastMonth;

    private void cashInTwoMonths() throws Exception {
        thisMonth = DateUtils.addDays(DateUtils.startOfMonth(new Date()), 1);
        lastMonth = DateUtils.addDays(DateUtils.startOfMonth(DateUtils.addMonths(DateUtils.startOfMonth(new Date()), -1)), 4);
        txn("debit-transaction", "transfer-out", "cash-withdrawal", 2000, thisMonth, "ATM");
        txn("debit-transaction", "expense", "cash-spend", 500, thisMonth, "Vegetables");
        txn("debit-transaction", "transfer-out", "cash-withdrawal", 1000, lastMonth, "ATM old");
        txn("debit-transaction", "expense", "cash-spend", 300, lastMonth, "Taxi");
    }

    private static List<CashTransactionsFragment> periods(CashTransactionsActivity activity) {
        List<CashTransactionsFragment> periods = new ArrayList<CashTransactionsFragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CashTransactionsFragment) {
                periods.add((CashTransactionsFragment) f);
            }
        }
        return periods;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private CashTransactionsFragment openLastMonth(CashTransactionsActivity activity) throws Exception {
        BottomReachedListener bottom = (BottomReachedListener) field(field(activity, "transactionsScroll"), "bottomListener");
        bottom.onBottomReached(true);
        settle();
        List<CashTransactionsFragment> periods = periods(activity);
        assertEquals(2, periods.size());
        return periods.get(1);
    }

    @Test
    public void theCashBalanceShowsPerPeriodAndOlderPeriodsLoadAtTheBottom() throws Exception {
        cashInTwoMonths();
        CashTransactionsActivity activity = start(CashTransactionsActivity.class, new Intent());
        CashTransactionsFragment current = periods(activity).get(0);
        assertEquals(2, ((ListView) current.getView().findViewById(R.id.transactionList)).getAdapter().getCount());
        assertEquals(Utils.getCurrencyFormat().format(1500), text(current, R.id.balance_amount));
        assertEquals(Utils.getCurrencyFormat().format(2000), text(current, R.id.total_credits));
        assertEquals(Utils.getCurrencyFormat().format(500), text(current, R.id.total_debits));
        assertEquals(View.GONE, current.getView().findViewById(R.id.txn_forward_cash_icon).getVisibility());

        CashTransactionsFragment older = openLastMonth(activity);
        assertEquals(Utils.getCurrencyFormat().format(700), text(older, R.id.balance_amount));
    }

    @Test
    public void forwardingCashStoresTheForwardPairAndBooksTheRestAsSpent() throws Exception {
        cashInTwoMonths();
        CashTransactionsActivity activity = start(CashTransactionsActivity.class, new Intent());
        CashTransactionsFragment older = openLastMonth(activity);
        View forward = older.getView().findViewById(R.id.txn_forward_cash_icon);
        assertEquals(View.VISIBLE, forward.getVisibility());
        forward.performClick();
        settle();

        EditText amount = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.forward_cash_amount);
        amount.setText("800");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // more than the 700 left: the dialog stays and nothing is stored
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(4, DaoFactory.getUserTransactionDao(cs).countOf());

        amount.setText("500");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<UserTransaction> forwarded = DaoFactory.getUserTransactionDao(cs).queryForEq("txn_type", "cash-forward");
        assertEquals(2, forwarded.size());
        for (UserTransaction t : forwarded) {
            assertEquals(500, t.getAmount(), 0.001);
            if ("debit-transaction".equals(t.getMsgType())) {
                assertEquals(DateUtils.getMonthIndex(lastMonth), DateUtils.getMonthIndex(t.getTxnDate()));
            } else {
                assertEquals(DateUtils.getMonthIndex(thisMonth), DateUtils.getMonthIndex(t.getTxnDate()));
            }
        }
        List<UserTransaction> misc = DaoFactory.getUserTransactionDao(cs).queryForEq("receiver_name", "Misc Expenses");
        assertEquals(1, misc.size());
        assertEquals(200, misc.get(0).getAmount(), 0.001);
        // the forwarded cash leaves last month's balance at what was booked as spent
        assertEquals(Utils.getCurrencyFormat().format(0), text(periods(activity).get(1), R.id.balance_amount));
    }
}
