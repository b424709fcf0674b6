package com.branevex.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.branevex.Utils;
import com.branevex.activities.SplitGroupsActivity;
import com.branevex.client.BaseClient;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.User;
import com.branevex.sync.SyncUtils;
import com.branevex.whizlib.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Job 6: the split screen's refresh syncs the split data with the app server. */
public class SplitSyncTest extends SplitTestBase {

    /** Bob makes a group with the user on his phone; it reaches the server with his sync. */
    private void bobsGroupOnTheServer(User bob) {
        SplitGroup trip = new SplitGroup();
        trip.setSplitGroupId("bob-trip");
        trip.setGroupName("Trip");
        trip.setCreatedBy(BOB);
        Map<String, Object> up = new HashMap<String, Object>();
        up.put("splitgroups", Collections.singletonList(trip));
        SplitGroupMember[] members = new SplitGroupMember[2];
        String[][] people = {{"Bob", BOB}, {"Asha Rao", ME}};
        for (int i = 0; i < 2; i++) {
            members[i] = new SplitGroupMember();
            members[i].setSplitGroupId("bob-trip");
            members[i].setSplitGroupMemberId("bob-trip" + people[i][1]);
            members[i].setName(people[i][0]);
            members[i].setPhoneNumber(people[i][1]);
        }
        up.put("splitgroupmembers", Arrays.asList(members));
        new BaseClient(app, bob).postJson("splits", up, JsonObject.class);
    }

    private void runSyncAdapter() throws Exception {
        Constructor<?> ctor = Class.forName("com.branevex.sync.SyncAdapter").getConstructor(Context.class, boolean.class);
        ctor.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) ctor.newInstance(app, true);
        adapter.onPerformSync(new Account("sync", "test"), new Bundle(), SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
        settle();
    }

    @Test
    public void refreshSendsTheUsersGroupsAndBringsTheOthers() throws Exception {
        User bob = register("bob@example.com", "Bob", BOB);
        contact("Bob", BOB);
        group("g1", "Flat", ME, BOB);
        bobsGroupOnTheServer(bob);
        Utils.putBoolean(app, "ready_for_sync", true);
        Utils.putLong(app, "lfs_time", System.currentTimeMillis());

        SplitGroupsActivity activity = start(SplitGroupsActivity.class, new Intent());
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.groupCardsList);
        assertEquals(1, groups.getAdapter().getItemCount());

        // the refresh asks for a split sync; the sync framework then runs the app's sync adapter
        call(activity, "onRefreshClicked");
        assertTrue(Utils.getBoolean(app, "sync_split_data", false));
        runSyncAdapter();

        assertEquals(2, groups.getAdapter().getItemCount());
        JsonArray bobsGroups = new BaseClient(app, bob).getJson("splits",
                Collections.<String, Object>singletonMap("since", "0"), JsonObject.class).getAsJsonArray("splitgroups");
        // Bob sees the user's group as well as his own
        assertEquals(2, bobsGroups.size());
    }
}
