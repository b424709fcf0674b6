package com.branevex.split;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Invites a person the user shares expenses with to the app, through the app server. The server
 * answers whether that phone number already belongs to a verified user; if it does, no invite
 * goes out and the person's split account is marked verified, so it is not asked again.
 */
public class SendInviteTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SendInviteTask";

    /** The server's answer. */
    static class InviteReply {
        boolean result;
        boolean mobileVerified;
    }

    private final Activity activity;
    private final ConnectionSource connection;
    private final String phoneNumber;

    public SendInviteTask(Activity activity, ConnectionSource connection, String phoneNumber) {
        this.activity = activity;
        this.connection = connection;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null || StringUtils.isEmpty(phoneNumber)) {
            return false;
        }
        try {
            User user = DaoFactory.getUserDao(connection).queryForId(Utils.getString(activity, "user_id", ""));
            if (user == null) {
                return false;
            }
            Map<String, String> request = new HashMap<String, String>();
            request.put("phoneNumber", phoneNumber);
            request.put("invitedBy", user.getPhoneNumber());
            InviteReply reply = new BaseClient(activity, user).postJson("splits/invite", request, InviteReply.class);
            if (reply == null || !reply.result) {
                return false;
            }
            if (reply.mobileVerified) {
                UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
                UserAccount account = accountDao.queryForId(phoneNumber);
                if (account != null && !account.isMobileVerified()) {
                    account.setMobileVerified(true);
                    accountDao.update(account);
                }
            }
            return reply.mobileVerified;
        } catch (Exception e) {
            Log.e(TAG, "error inviting " + phoneNumber, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean verified) {
        // a verified person gets the split menu items (resend invite) of a verified account
        if (verified != null && verified && !activity.isFinishing()) {
            activity.invalidateOptionsMenu();
        }
    }
}
