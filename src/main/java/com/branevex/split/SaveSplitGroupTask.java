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
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.User;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores a split group made or edited on the group screen: the group under its id and name, the
 * user and each chosen contact as members (members no longer chosen are marked deleted), the
 * group's entry in the contact search and, when a new picture was taken, its upload. A split sync
 * is then asked for and the screen closes.
 */
public class SaveSplitGroupTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SaveSplitGroupTask";

    private final Activity activity;
    private final ConnectionSource connection;
    private final TextView msgText;
    private final ProgressBar progress;
    private final boolean newGroup;
    private final String groupName;
    private final List<ContactType> contacts;
    private final String groupId;
    private final boolean newPicture;

    public SaveSplitGroupTask(Activity activity, ConnectionSource connection, TextView msgText, ProgressBar progress,
                              boolean newGroup, String groupName, List<ContactType> contacts, String groupId,
                              boolean newPicture) {
        this.activity = activity;
        this.connection = connection;
        this.msgText = msgText;
        this.progress = progress;
        this.newGroup = newGroup;
        this.groupName = groupName;
        this.contacts = new ArrayList<ContactType>(contacts);
        this.groupId = groupId;
        this.newPicture = newPicture;
    }

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (msgText != null) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText("Saving group ...");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null) {
            return false;
        }
        try {
            SplitGroupDao groupDao = DaoFactory.getSplitGroupDao(connection);
            SplitGroupMemberDao memberDao = DaoFactory.getSplitGroupMemberDao(connection);
            ContactDao contactDao = DaoFactory.getContactDao(connection);
            Contact me = contactDao.getFirstMeContact();
            if (me == null) {
                me = meFromUser();
            }
            long now = System.currentTimeMillis();

            SplitGroup group = newGroup ? null : groupDao.queryForId(groupId);
            boolean created = group == null;
            if (created) {
                group = new SplitGroup();
                group.setSplitGroupId(groupId);
                group.setDateCreated(now);
                group.setCreatedBy(me.getPhoneNumber());
            }
            boolean renamed = !created && !groupName.equals(group.getGroupName());
            group.setGroupName(groupName);
            group.setAdhoc(false);
            group.setDeleted(false);
            group.setModifiedBy(me.getPhoneNumber());
            group.setDateModified(now);
            if (newPicture) {
                group.setGroupProfilePicPresent(true);
            }
            group.setSynced(false);
            groupDao.createOrUpdate(group);

            // the user first, then the contacts chosen, each phone once
            List<Contact> chosen = new ArrayList<Contact>();
            chosen.add(me);
            for (ContactType c : contacts) {
                if (c instanceof Contact) {
                    chosen.add((Contact) c);
                }
            }
            Set<String> phones = new HashSet<String>();
            for (Contact contact : chosen) {
                if (StringUtils.isEmpty(contact.getPhoneNumber()) || !phones.add(contact.getPhoneNumber())) {
                    continue;
                }
                SplitGroupMember member = memberDao.getByGroupIdAndPhoneNumber(groupId, contact.getPhoneNumber());
                if (member == null) {
                    member = new SplitGroupMember();
                    member.setSplitGroupId(groupId);
                    member.setSplitGroupMemberId(groupId + contact.getPhoneNumber());
                    member.setPhoneNumber(contact.getPhoneNumber());
                    member.setAddedBy(me.getPhoneNumber());
                    member.setDateCreated(now);
                }
                member.setName(contact.getName());
                member.setEmails(contact.getEmails());
                member.setLocalProfilePicture(contact.getProfilePicture());
                member.setDeleted(false);
                member.setIsActive(true);
                member.setDateModified(now);
                member.setSynced(false);
                memberDao.createOrUpdate(member);
            }
            if (!created) {
                List<SplitGroupMember> members = memberDao.getBySplitGroupId(groupId);
                if (members != null) {
                    for (SplitGroupMember member : members) {
                        if (!phones.contains(member.getPhoneNumber())) {
                            member.setDeleted(true);
                            member.setRemovedBy(me.getPhoneNumber());
                            member.setDateModified(now);
                            member.setSynced(false);
                            memberDao.update(member);
                        }
                    }
                }
            }

            if (created) {
                groupDao.executeRaw("insert into contact_search (name, split_group_id) values (?, ?)", groupName, groupId);
            } else if (renamed) {
                groupDao.executeRaw("update contact_search set name=? where split_group_id=?", groupName, groupId);
            }
            if (newPicture) {
                Utils.putBoolean(activity, "PROPERTY_UPLOAD_GROUP_PIC_ATTACHMENTS", true);
                Utils.submitGroupProfileCloudFileRequest(connection, activity, groupId, false);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error saving the split group", e);
            return false;
        }
    }

    /** The user as a contact, for a phone that has no "me" contact yet. */
    private Contact meFromUser() {
        Contact me = new Contact();
        UserDao userDao = DaoFactory.getUserDao(connection);
        User user = userDao.queryForId(Utils.getString(activity, "user_id", ""));
        if (user != null) {
            me.setName(StringUtils.isNotEmpty(user.getFirstName()) ? user.getFirstName() : "Me");
            me.setPhoneNumber(user.getPhoneNumber());
            me.setEmails(user.getEmail());
        }
        return me;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (msgText != null) {
            msgText.setVisibility(View.GONE);
        }
        if (saved != null && saved) {
            SyncUtils.TriggerSyncSplitDataOnly(activity);
            Toast.makeText(activity, newGroup ? "Group created" : "Group saved", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity, "Could not save the group", Toast.LENGTH_LONG).show();
        }
    }
}
