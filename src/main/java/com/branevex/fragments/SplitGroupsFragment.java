/*
 * Lists the user's split groups, leaving out ad hoc ones, as cards in a RecyclerView and starts
 * group creation. loadData fetches the undeleted groups and keeps those whose isAdhoc() is false.
 * refreshView switches between the empty layout and the card list and passes the groups to the
 * adapter. The add button and onActivityResult both lead to startCreateGroup, which opens
 * CreateGroupActivity with request code 1.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.CreateGroupActivity;
import com.branevex.adapters.GroupsAdapter;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SplitGroupsFragment extends BaseFragment {
    List<SplitGroup> groups;
    Contact me;
    private View emptyView;
    private RecyclerView groupCardsList;
    private GroupsAdapter groupsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private FloatingActionButton addButton;

    /**
     * Uses request code 1, which onActivityResult checks to tell this activity's result apart from
     * others.
     */
    final void startCreateGroup() {
        Intent intent = new Intent(this.getActivity(), CreateGroupActivity.class);
        intent.putExtra("PROPERTY_NEW_GROUP_CREATION", true);

        startActivityForResult(intent, 1);
    }

    @Override
    protected final void loadData() {
        try {
            final SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
            me = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
            // A null result leaves groups as an empty list.
            List<SplitGroup> allUndeletedGroups = splitGroupDao.getAllUndeletedGroups();
            // A fresh list on every load. If the lookups above throw, groups keeps its previous
            // value, which is null before any successful load, and refreshView treats null as
            // empty.
            groups = new ArrayList<SplitGroup>();
            if (allUndeletedGroups != null) {
                for (SplitGroup splitGroup : allUndeletedGroups) {
                    if (!splitGroup.isAdhoc()) {
                        groups.add(splitGroup);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("SplitGroupsActivity", "", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK. An OK result from group creation opens creation again. Every
        // result for request 1 returns without refresh(), so only other request codes reload the
        // list.
        if (requestCode == 1) {
            if (resultCode == -1) {
                startCreateGroup();
            }
            return;
        }

        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_split_groups, container, false);
        this.emptyView = fragment.findViewById(R.id.no_data_layout);
        this.groupCardsList = (RecyclerView) fragment.findViewById(R.id.groupCardsList);
        // The adapter gets whatever groups holds at this point, possibly null. refreshView later
        // hands it the loaded list through updateGroups.
        this.groupsAdapter = new GroupsAdapter(this.getActivity(), this.groups);
        this.groupCardsList.setAdapter(this.groupsAdapter);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.groupCardsList.setLayoutManager(this.layoutManager);

        addButton = (FloatingActionButton) fragment.findViewById(R.id.add_button);
        addButton.setOnClickListener(new GroupsAddClickListener(this));
        return fragment;
    }

    @Override
    public final void refreshView() {
        // updateGroups is called only for a non-empty list. When the list is empty, the
        // RecyclerView is just hidden and keeps its previous items.
        if (this.groups == null || this.groups.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.groupCardsList.setVisibility(View.GONE);
        } else {
            this.groupCardsList.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.groupsAdapter.updateGroups(this.groups);
        }
    }
}
