package com.branevex.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SplitGroupsTimelineActivity;
import com.branevex.utils.DateUtils;
import com.branevex.views.BottomReachedListener;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;

/** Job 3: a group's expenses month by month; a group is deleted only when settled. */
public class GroupTimelineTest extends SplitTestBase {

    private SplitGroupsTimelineActivity open(String groupId) {
        return start(SplitGroupsTimelineActivity.class, new Intent().putExtra("PROPERTY_SPLIT_GROUP_ID", groupId));
    }

    private static String text(Fragment month, int id) {
        return ((TextView) month.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theTimelineShowsEachMonthsExpensesAndTheUsersPart() throws Exception {
        group("g1", "Flat", ME, BOB);
        Date now = new Date();
        expense("g1", ME, 900, "Groceries", now, ME, 450, BOB, 450);
        expense("g1", BOB, 600, "Power bill", DateUtils.addMonths(now, -1), ME, 300, BOB, 300);
        SplitGroupsTimelineActivity activity = open("g1");

        Fragment timeline = (Fragment) field(activity, "splitGroupTimelineFragment");
        LinearLayout months = (LinearLayout) timeline.getView().findViewById(R.id.groupMonthlyTimelineFragmentsContainer);
        assertEquals(1, months.getChildCount());
        Fragment thisMonth = timeline.getFragmentManager().findFragmentById(R.id.groupMonthlyTimelineFragmentsContainer);
        assertEquals(DateUtils.formatMonthYear(now), text(thisMonth, R.id.monthYear));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(900), text(thisMonth, R.id.totalSpendTotal));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(900), text(thisMonth, R.id.youPaidTotal));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(450), text(thisMonth, R.id.yourShare));
        assertEquals(1, ((ListView) thisMonth.getView().findViewById(R.id.txnsList)).getAdapter().getCount());

        // the bottom of the timeline brings the month before
        Object scroll = timeline.getView().findViewById(R.id.transactions_scroll);
        ((BottomReachedListener) field(scroll, "bottomListener")).onBottomReached(true);
        settle();
        assertEquals(2, months.getChildCount());
    }

    @Test
    public void anExpenseOfANewMonthTopsTheOpenTimelineAndKeepsTheEarlierMonthsUntilThen() throws Exception {
        group("g1", "Flat", ME, BOB);
        Date now = new Date();
        expense("g1", BOB, 600, "Power bill", DateUtils.addMonths(now, -1), ME, 300, BOB, 300);
        expense("g1", ME, 200, "Internet", DateUtils.addMonths(now, -2), ME, 100, BOB, 100);
        SplitGroupsTimelineActivity activity = open("g1");
        Fragment timeline = (Fragment) field(activity, "splitGroupTimelineFragment");
        LinearLayout months = (LinearLayout) timeline.getView().findViewById(R.id.groupMonthlyTimelineFragmentsContainer);
        Object scroll = timeline.getView().findViewById(R.id.transactions_scroll);
        ((BottomReachedListener) field(scroll, "bottomListener")).onBottomReached(true);
        settle();
        app.sendBroadcast(new Intent("sync_complete"));
        settle();
        assertEquals(2, months.getChildCount());

        expense("g1", ME, 900, "Groceries", now, ME, 450, BOB, 450);
        app.sendBroadcast(new Intent("sync_complete"));
        settle();
        TextView monthYear = (TextView) months.getChildAt(0).findViewById(R.id.monthYear);
        TextView total = (TextView) months.getChildAt(0).findViewById(R.id.totalSpendTotal);
        assertEquals(DateUtils.formatMonthYear(now), monthYear.getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(900), total.getText().toString());
    }

    @Test
    public void aGroupWithExpensesIsNotDeletedButASettledOneIs() throws Exception {
        group("g1", "Flat", ME, BOB);
        expense("g1", ME, 900, "Groceries", new Date(), ME, 450, BOB, 450);
        SplitGroupsTimelineActivity flat = open("g1");
        call(flat, "onDeleteMenuItemClicked");
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("pending transactions"));
        assertFalse(DaoFactory.getSplitGroupDao(cs).queryForId("g1").isDeleted());

        group("g2", "Trip", ME, CHEN);
        SplitGroupsTimelineActivity trip = open("g2");
        call(trip, "onDeleteMenuItemClicked");
        confirmLatestDialog();
        assertTrue(DaoFactory.getSplitGroupDao(cs).queryForId("g2").isDeleted());
        assertTrue(DaoFactory.getSplitGroupMemberDao(cs).getBySplitGroupId("g2").isEmpty());
        assertTrue(Utils.getBoolean(app, "sync_split_data", false));
        assertTrue(trip.isFinishing());
    }
}
