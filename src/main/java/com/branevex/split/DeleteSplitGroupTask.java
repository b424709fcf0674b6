package com.branevex.split;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.sync.SyncUtils;

import java.util.List;

/**
 * Deletes a split group: the group and its members are marked deleted (so the next split sync
 * tells the other members), the group leaves the contact search, and the screen closes.
 */
public class DeleteSplitGroupTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DeleteSplitGroupTask";

    private final Activity activity;
    private final ConnectionSource connection;
    private final TextView msgText;
    private final ProgressBar progress;
    private final String groupId;

    public DeleteSplitGroupTask(Activity activity, ConnectionSource connection, TextView msgText, ProgressBar progress,
                                String groupId) {
        this.activity = activity;
        this.connection = connection;
        this.msgText = msgText;
        this.progress = progress;
        this.groupId = groupId;
    }

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (msgText != null) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText("Deleting group ...");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null) {
            return false;
        }
        try {
            SplitGroupDao groupDao = DaoFactory.getSplitGroupDao(connection);
            SplitGroup group = groupDao.queryForId(groupId);
            if (group == null) {
                return false;
            }
            long now = System.currentTimeMillis();
            group.setDeleted(true);
            group.setDateModified(now);
            groupDao.update(group);
            SplitGroupMemberDao memberDao = DaoFactory.getSplitGroupMemberDao(connection);
            List<SplitGroupMember> members = memberDao.getBySplitGroupId(groupId);
            if (members != null) {
                for (SplitGroupMember member : members) {
                    member.setDeleted(true);
                    member.setDateModified(now);
                    memberDao.update(member);
                }
            }
            groupDao.executeRaw("delete from contact_search where split_group_id=?", groupId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error deleting the split group", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (msgText != null) {
            msgText.setVisibility(View.GONE);
        }
        if (deleted != null && deleted) {
            SyncUtils.TriggerSyncSplitDataOnly(activity);
            Toast.makeText(activity, "Group deleted", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity, "Could not delete the group", Toast.LENGTH_LONG).show();
        }
    }
}
