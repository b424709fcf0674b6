package com.branevex.split;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.CreateGroupActivity;
import com.branevex.activities.PhoneNumberVerificationActivity;
import com.branevex.activities.SplitAccountTransactionsActivity;
import com.branevex.activities.SplitGroupsActivity;
import com.branevex.activities.SplitGroupsTimelineActivity;
import com.branevex.db.model.Contact;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 2: the groups and balances tabs; who owes whom, overall and in a group. */
public class GroupsAndBalancesTest extends SplitTestBase {

    private static final String DEV = "+919800000004";

    @Before
    public void twoGroups() throws Exception {
        contact("Bob", BOB);
        contact("Chen Li", CHEN);
        contact("Dev", DEV);
        group("g1", "Flat", ME, BOB, CHEN);
        group("g2", "Trip", ME, DEV);
        Date now = new Date();
        expense("g1", ME, 900, "Groceries", now, ME, 300, BOB, 300, CHEN, 300);
        expense("g2", DEV, 300, "Taxi", now, ME, 150, DEV, 150);
        account(BOB, "Bob", 300, now);
        // Chen's last shared expense is four months old
        account(CHEN, "Chen Li", 300, DateUtils.addMonths(now, -4));
        account(DEV, "Dev", -150, now);
    }

    private static List<String> rows(Fragment balances) {
        LinearLayout container = (LinearLayout) balances.getView().findViewById(R.id.userAccountsContainer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.contactName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.owedToMeLabel)).getText() + " "
                    + ((TextView) row.findViewById(R.id.currentBalance)).getText());
        }
        return rows;
    }

    @Test
    public void theTabsListTheGroupsAndWhatEachPersonOwes() throws Exception {
        SplitGroupsActivity activity = start(SplitGroupsActivity.class, new Intent());
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groupCardsList);
        assertEquals(2, groups.getAdapter().getItemCount());

        String owed = app.getString(R.string.split_owed_to_you);
        List<String> balances = rows((Fragment) field(activity, "splitBalanceFragment"));
        assertEquals(3, balances.size());
        assertEquals("Bob " + owed + " " + Utils.getCurrencyFormatNoDecimals().format(300), balances.get(0));
        assertEquals("Dev You owe " + Utils.getCurrencyFormatNoDecimals().format(150), balances.get(2));

        LinearLayout container = (LinearLayout) ((Fragment) field(activity, "splitBalanceFragment")).getView()
                .findViewById(R.id.userAccountsContainer);
        container.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplitAccountTransactionsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BOB, opened.getStringExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID"));
    }

    @Test
    public void aGroupsBalancesListItsMembersWithRecentExpensesOnly() throws Exception {
        SplitGroupsTimelineActivity activity = start(SplitGroupsTimelineActivity.class,
                new Intent().putExtra("PROPERTY_SPLIT_GROUP_ID", "g1").putExtra("PROPERTY_SPLIT_GROUP_NAME", "Flat"));
        List<String> balances = rows((Fragment) field(activity, "splitBalanceFragment"));
        assertEquals(1, balances.size());
        assertEquals("Bob", balances.get(0).split(" ")[0]);
    }

    @Test
    public void theGroupsAddAsksForThePhoneNumberFirstThenOpensTheNewGroup() throws Exception {
        Contact me = DaoFactory.getContactDao(cs).queryForId(ME);
        me.setVerified(false);
        DaoFactory.getContactDao(cs).update(me);
        SplitGroupsActivity activity = start(SplitGroupsActivity.class, new Intent());
        View add = ((Fragment) field(activity, "splitGroupsFragment")).getView().findViewById(R.id.add_button);

        add.performClick();
        Intent verify = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhoneNumberVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("Split", verify.getStringExtra("source"));
        shadowOf(activity).receiveResult(verify, Activity.RESULT_OK, null);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateGroupActivity.class.getName(), create.getComponent().getClassName());
    }
}
