package com.branevex.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.activities.CreateGroupActivity;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.services.rules.UserBillsRuleEngineService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import start.PhoneContacts;

import java.io.File;
import java.util.List;

/** Job 1: a group is made from the phone's contacts (with a picture, theirs without) and edited. */
public class CreateGroupTest extends SplitTestBase {

    /** Pictures decode as on a phone: a resource that is no image gives no bitmap (Robolectric makes one up by default). */
    @Before
    public void decodeAsAPhoneDoes() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    private String searchIndexName(String groupId) throws Exception {
        List<String[]> rows = DaoFactory.getContactDao(cs).queryRaw(
                "select name from contact_search where split_group_id=?", groupId).getResults();
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    @Test
    public void aGroupIsRefusedWithoutNameOrMemberThenMadeFromThePhonesContacts() throws Exception {
        PhoneContacts.fill("Bob=098000 00002,Chen Li=098000 00003");
        UserBillsRuleEngineService.fetchAndSaveContacts(app, cs, app.getContentResolver(), null);
        CreateGroupActivity activity = start(CreateGroupActivity.class,
                new Intent().putExtra("PROPERTY_NEW_GROUP_CREATION", true));

        assertFalse((Boolean) call(activity, "onSaveMenuItemClicked"));
        assertEquals(app.getString(R.string.alert_enter_group_name), shadowOf(latestDialog()).getMessage());
        ((EditText) activity.findViewById(R.id.groupName)).setText("Flat");
        assertFalse((Boolean) call(activity, "onSaveMenuItemClicked"));
        assertEquals(app.getString(R.string.alert_add_a_contact), shadowOf(latestDialog()).getMessage());
        assertTrue(DaoFactory.getSplitGroupDao(cs).queryForAll().isEmpty());

        Contact bob = DaoFactory.getContactDao(cs).queryForId(BOB);
        assertEquals("Bob", bob.getName());
        activity.contactSelected(bob);
        // a picture taken with the camera (into the group's file) goes on to be cropped
        call(activity, "onActivityResult", 9162, -1, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(app.getCacheDir(), "cropped")), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue((Boolean) call(activity, "onSaveMenuItemClicked"));
        settle();

        List<SplitGroup> groups = DaoFactory.getSplitGroupDao(cs).queryForAll();
        assertEquals(1, groups.size());
        SplitGroup group = groups.get(0);
        assertEquals("Flat", group.getGroupName());
        assertFalse(group.isAdhoc());
        assertTrue(group.isGroupProfilePicPresent());
        assertEquals(ME, group.getCreatedBy());
        List<SplitGroupMember> members = DaoFactory.getSplitGroupMemberDao(cs).getBySplitGroupId(group.getSplitGroupId());
        assertEquals(2, members.size());
        assertEquals("Flat", searchIndexName(group.getSplitGroupId()));
        assertEquals(1, DaoFactory.getCloudFileDao(cs).queryForAll().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingListsTheSuggestionsAndOnlyTheOneTappedIsAdded() throws Exception {
        PhoneContacts.fill("Bina Shah=098111 11102,Bimal Rao=9811111105,Chirag Mehta=+91 98111 11103");
        UserBillsRuleEngineService.fetchAndSaveContacts(app, cs, app.getContentResolver(), null);
        // the screen is drawn and has the window's focus, as one the user types into (a box shows suggestions only then)
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent().putExtra("PROPERTY_NEW_GROUP_CREATION", true)).setup().windowFocusChanged(true).get();
        settle();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.searchBx);
        LinearLayout members = (LinearLayout) activity.findViewById(R.id.membersContainer);

        search.requestFocus();
        search.setText("Bi");
        settle();
        assertTrue(search.isPopupShowing());
        assertEquals(2, search.getAdapter().getCount());
        assertEquals(0, members.getChildCount());

        // the user taps Bina Shah's row in the suggestions
        ListView list = ((ListPopupWindow) field(search, "mPopup")).getListView();
        int bina = ((Contact) search.getAdapter().getItem(0)).getName().equals("Bina Shah") ? 0 : 1;
        list.performItemClick(list.getChildAt(bina), bina, list.getItemIdAtPosition(bina));
        settle();
        assertEquals(1, members.getChildCount());
        assertEquals("Bina Shah", ((TextView) members.getChildAt(0).findViewById(R.id.memberName)).getText().toString());
        assertEquals("", search.getText().toString());
        assertFalse(search.isPopupShowing());
        assertNull(latestDialog());
    }

    @Test
    public void editingAGroupRenamesItAndDropsTheMemberRemoved() throws Exception {
        contact("Bob", BOB);
        contact("Chen Li", CHEN);
        group("g1", "Flat", ME, BOB, CHEN);
        DaoFactory.getSplitGroupDao(cs).executeRaw("insert into contact_search (name, split_group_id) values (?, ?)", "Flat", "g1");
        CreateGroupActivity activity = start(CreateGroupActivity.class, new Intent()
                .putExtra("PROPERTY_NEW_GROUP_CREATION", false).putExtra("PROPERTY_SPLIT_GROUP_ID", "g1"));
        LinearLayout members = (LinearLayout) activity.findViewById(R.id.membersContainer);
        assertEquals(2, members.getChildCount());
        assertEquals("Flat", ((EditText) activity.findViewById(R.id.groupName)).getText().toString());

        members.getChildAt(1).findViewById(R.id.removeBtn).performClick();
        ((EditText) activity.findViewById(R.id.groupName)).setText("Flat 2");
        assertTrue((Boolean) call(activity, "onSaveMenuItemClicked"));
        settle();

        assertEquals("Flat 2", DaoFactory.getSplitGroupDao(cs).queryForId("g1").getGroupName());
        List<SplitGroupMember> left = DaoFactory.getSplitGroupMemberDao(cs).getBySplitGroupId("g1");
        assertEquals(2, left.size());
        assertTrue(DaoFactory.getSplitGroupMemberDao(cs).getByGroupIdAndPhoneNumber("g1", CHEN).isDeleted());
        assertEquals("Flat 2", searchIndexName("g1"));
        assertNull(DaoFactory.getSplitGroupDao(cs).getByGroupName("Flat"));
    }
}
