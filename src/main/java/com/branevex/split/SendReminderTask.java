package com.branevex.split;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.User;
import com.branevex.sync.SyncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminds another person of what they owe: every split group the user shares with them gets a new
 * reminder date, and the groups go to the app server with a split sync. The other person's next
 * split sync sees the newer reminder date and notifies them.
 */
public class SendReminderTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SendReminderTask";

    private final BaseActivity activity;
    private final ProgressBar progress;
    private final String myPhone;
    private final String otherPhone;

    public SendReminderTask(BaseActivity activity, ProgressBar progress, String myPhone, String otherPhone) {
        this.activity = activity;
        this.progress = progress;
        this.myPhone = myPhone;
        this.otherPhone = otherPhone;
    }

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        User user = activity.getCurrentUser();
        if (connection == null || user == null || myPhone == null || otherPhone == null) {
            return false;
        }
        try {
            SplitGroupDao groupDao = DaoFactory.getSplitGroupDao(connection);
            SplitGroupMemberDao memberDao = DaoFactory.getSplitGroupMemberDao(connection);
            long now = System.currentTimeMillis();
            List<String> reminded = new ArrayList<String>();
            for (SplitGroupMember other : memberDao.queryForEq("phone_number", otherPhone)) {
                if (other.isDeleted() || reminded.contains(other.getSplitGroupId())) {
                    continue;
                }
                SplitGroupMember me = memberDao.getByGroupIdAndPhoneNumber(other.getSplitGroupId(), myPhone);
                SplitGroup group = groupDao.queryForId(other.getSplitGroupId());
                if (me == null || me.isDeleted() || group == null || group.isDeleted()) {
                    continue;
                }
                group.setLastReminderDate(now);
                group.setDateModified(now);
                group.setSynced(false);
                groupDao.update(group);
                reminded.add(group.getSplitGroupId());
            }
            if (reminded.isEmpty()) {
                return false;
            }
            SyncUtils.syncSplitDataOnly(activity, connection, user);
            // the groups are marked synced only once the server took them
            for (String groupId : reminded) {
                SplitGroup group = groupDao.queryForId(groupId);
                if (group == null || !group.isSynced()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error sending a reminder to " + otherPhone, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (sent != null && sent) {
            Toast.makeText(activity, "Reminder sent", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Could not send the reminder. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }
}
