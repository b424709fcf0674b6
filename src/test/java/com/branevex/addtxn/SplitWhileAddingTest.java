package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.List;

/** Job 3: splitting a spend while adding it, with contacts or with a group. */
public class SplitWhileAddingTest extends AddTxnTestBase {

    private AddNeoTransactionActivity openWithAmount(Intent intent, String amount) throws Exception {
        AddNeoTransactionActivity activity = start(AddNeoTransactionActivity.class, intent.putExtra("aId", ACCOUNT));
        ((EditText) activity.findViewById(R.id.amountTextEdit)).setText(amount);
        activity.findViewById(R.id.icon_split).performClick();
        settle();
        return activity;
    }

    private static SplitNewGroupFragment split(AddNeoTransactionActivity activity) {
        return (SplitNewGroupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.splitTxnContainer);
    }

    private double balance(String phone) throws Exception {
        return DaoFactory.getUserAccountDao(cs).queryForId(phone).getCurrentBalance();
    }

    @Test
    public void aSpendSplitWithTwoContactsStoresTheRowsAndTheirBalances() throws Exception {
        Contact bob = contact("Bob", BOB);
        Contact chen = contact("Chen Li", CHEN);
        AddNeoTransactionActivity activity = openWithAmount(new Intent(), "900");
        SplitNewGroupFragment fragment = split(activity);
        assertNotNull(fragment);
        fragment.contactSelected(bob);
        fragment.contactSelected(chen);
        assertEquals(300, fragment.getSplitCalculator().getMeMember().getSplitAmount(), 0.001);
        activity.findViewById(R.id.splitDoneButton).performClick();
        settle();
        assertTrue(fragment.isSplitActive());
        call(activity, "onSaveMenuItemClicked");
        confirmLatestDialog();

        UserTransaction t = DaoFactory.getUserTransactionDao(cs).queryForAll().get(0);
        assertNotNull(t.getSplitTransactionDataId());
        assertEquals(300, t.getAmount(), 0.001);
        assertEquals(900, t.getAmountPaid(), 0.001);
        List<SplitTransaction> rows = DaoFactory.getSplitTransactionDao(cs)
                .getBySplitTransactionDataId(t.getSplitTransactionDataId());
        assertEquals(3, rows.size());
        assertEquals(300, balance(BOB), 0.001);
        assertEquals(300, balance(CHEN), 0.001);
    }

    @Test
    public void aSpendSplitInAGroupUsesTheGroupsMembers() throws Exception {
        contact("Bob", BOB);
        SplitGroup group = new SplitGroup();
        group.setSplitGroupId("g-flat");
        group.setGroupName("Flat");
        group.setCreatedBy(ME);
        DaoFactory.getSplitGroupDao(cs).create(group);
        SplitGroupMemberDao members = DaoFactory.getSplitGroupMemberDao(cs);
        for (String[] m : new String[][]{{"Asha Rao", ME}, {"Bob", BOB}}) {
            SplitGroupMember member = new SplitGroupMember();
            member.setName(m[0]);
            member.setPhoneNumber(m[1]);
            member.setSplitGroupId("g-flat");
            member.setSplitGroupMemberId("g-flat" + m[1]);
            members.create(member);
        }

        AddNeoTransactionActivity activity = openWithAmount(
                new Intent().putExtra("PROPERTY_SPLIT_GROUP_ID", "g-flat"), "500");
        SplitNewGroupFragment fragment = split(activity);
        assertEquals("g-flat", fragment.getSplitGroupId());
        assertEquals(1, fragment.getSplitCalculator().getOtherMembers().size());
        activity.findViewById(R.id.splitDoneButton).performClick();
        settle();
        call(activity, "onSaveMenuItemClicked");
        confirmLatestDialog();

        UserTransaction t = DaoFactory.getUserTransactionDao(cs).queryForAll().get(0);
        assertEquals(250, t.getAmount(), 0.001);
        List<SplitTransaction> rows = DaoFactory.getSplitTransactionDao(cs)
                .getBySplitTransactionDataId(t.getSplitTransactionDataId());
        assertEquals(2, rows.size());
        for (SplitTransaction row : rows) {
            assertEquals("g-flat", row.getSplitGroupId());
        }
        assertEquals(250, balance(BOB), 0.001);
    }

    @Test
    public void anUnequalSplitThatDoesNotAddUpCannotBeClosed() throws Exception {
        Contact bob = contact("Bob", BOB);
        AddNeoTransactionActivity activity = openWithAmount(new Intent(), "900");
        SplitNewGroupFragment fragment = split(activity);
        fragment.contactSelected(bob);
        fragment.getSplitCalculator().setMemberAmount(fragment.getSplitCalculator().getOtherMembers().get(0), 100);
        assertTrue(!fragment.isReadyToClose());
        fragment.getSplitCalculator().setMemberAmount(fragment.getSplitCalculator().getMeMember(), 800);
        assertTrue(fragment.isReadyToClose());
    }
}
