package com.branevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branevex.SectionedRecyclerAdapter;
import com.branevex.Utils;
import com.branevex.activities.ReimbursementsActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.ReimbursementTransactionFragment;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;

/** Job 6: reimbursable spends with their total; a swipe marks one reimbursed, Undo takes it back. */
public class ReimbursementsTest extends ScreensTestBase {

    private UserTransaction reimbursable(double amount, Date date, String merchant) throws Exception {
        UserTransaction t = txn("debit-transaction", "reimbursement", "regular", amount, date, merchant);
        t.setReimbursable(true);
        DaoFactory.getUserTransactionDao(cs).update(t);
        return t;
    }

    private static ReimbursementTransactionFragment page(ReimbursementsActivity activity) {
        return (ReimbursementTransactionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.data_layout);
    }

    private static String total(ReimbursementsActivity activity) {
        return ((TextView) activity.findViewById(R.id.reimbursable_amount_net)).getText().toString();
    }

    private static SectionedRecyclerAdapter<?> rows(ReimbursementsActivity activity) {
        return (SectionedRecyclerAdapter<?>) ((RecyclerView) activity.findViewById(R.id.transactionList)).getAdapter();
    }

    private boolean storedReimbursed(UserTransaction t) throws Exception {
        return DaoFactory.getUserTransactionDao(cs).queryForId(t.getId()).isReimbursed();
    }

    @Test
    public void aSwipedSpendIsStoredReimbursedOnceItsUndoBarGoes() throws Exception {
        Date thisMonth = DateUtils.addDays(DateUtils.startOfMonth(new Date()), 1);
        UserTransaction taxi = reimbursable(400, thisMonth, "Taxi");
        reimbursable(1200, DateUtils.addMonths(thisMonth, -2), "Hotel");

        ReimbursementsActivity activity = start(ReimbursementsActivity.class, new Intent());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(1600), total(activity));
        // two months: a header and a spend each
        assertEquals(4, rows(activity).getItemCount());
        assertTrue(rows(activity).isHeader(0));

        rows(activity).onItemSwiped(1);
        settle();
        assertEquals(2, rows(activity).getItemCount());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(1200), total(activity));
        assertFalse(storedReimbursed(taxi));

        Snackbar undoBar = (Snackbar) field(page(activity), "undoSnackbar");
        undoBar.dismiss();
        settle();
        assertTrue(storedReimbursed(taxi));
    }

    @Test
    public void undoBringsTheSwipedSpendBackUnchanged() throws Exception {
        UserTransaction taxi = reimbursable(400, new Date(), "Taxi");
        reimbursable(250, new Date(), "Lunch");

        ReimbursementsActivity activity = start(ReimbursementsActivity.class, new Intent());
        rows(activity).onItemSwiped(1);
        settle();
        assertEquals(2, rows(activity).getItemCount());

        Snackbar undoBar = (Snackbar) field(page(activity), "undoSnackbar");
        ((android.view.View) undoBar.getView().findViewById(android.support.design.R.id.snackbar_action)).performClick();
        settle();
        assertEquals(3, rows(activity).getItemCount());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(650), total(activity));
        assertFalse(storedReimbursed(taxi));
    }
}
