/*
 * Handles the result of an SMS sent for an account balance check. onHandleIntent reads
 * result_code, action_type, action_sub_type and account_id from the intent. For the
 * update-user-account action with the balance-check-sent subtype, a successful send updates the
 * stored account. The outcome is broadcast to the action named in on_complete_intent_tag when one
 * is given and, for a successful send, a connection source was obtained. Other actions, missing
 * extras or an empty account id end the call without a broadcast, and onHandledIntent runs in
 * every case.
 */
package com.branevex.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;

import java.util.Date;

public class SmsSentBroadcastService extends BaseIntentService {

    private static final String TAG = "SmsSentBroadcastService";

    public SmsSentBroadcastService() {
        super(TAG);
    }

    /**
     * The broadcast goes to whatever receivers listen for the action the caller supplied; extras
     * are attached only when non-null.
     */
    private void broadcastOnCompleteIntent (String onCompleteIntentAction, Bundle extras) {
        Intent onCompleteIntent = new Intent(onCompleteIntentAction);
        if (extras != null) {
            onCompleteIntent.putExtras(extras);
        }
        sendBroadcast(onCompleteIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // This is the default when the extra is absent or has another type. A real result code
            // equal to it would also be treated as missing.
            int resultCode = -19870607;

            if (intent.hasExtra("result_code")) {
                resultCode = intent.getIntExtra("result_code", -19870607);
            }
            // no result code was supplied
            if (resultCode == -19870607) return;

            boolean isSMSSentSuccess = false;
            // Only Activity.RESULT_OK counts as success; every other code leaves isSMSSentSuccess
            // false and is forwarded unchanged.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    isSMSSentSuccess = true;
                    break;
            }

            String actionType = null;
            if (intent.hasExtra("action_type")) {
                actionType = intent.getStringExtra("action_type");
            }
            // The call returns when isNotEmpty rejects the action type.
            if(!StringUtils.isNotEmpty(actionType)) {
                Log.i(TAG, "NULL_ACTION_TYPE");
                return;
            }

            // Both action strings are compared ignoring case. Any other action type falls through,
            // and only onHandledIntent runs.
            if (actionType.equalsIgnoreCase("INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT")) {
                String actionSubType = null;
                if (intent.hasExtra("action_sub_type")) {
                    actionSubType = intent.getStringExtra("action_sub_type");
                }
                if(!StringUtils.isNotEmpty(actionSubType)) {
                    Log.i(TAG, "NULL_SUB_ACTION_TYPE");
                    return;
                }

                if (actionSubType.equalsIgnoreCase("INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT")) {
                    String accountId = null;
                    if (intent.hasExtra("account_id")) {
                        accountId = intent.getStringExtra("account_id");
                    }
                    String onCompleteIntentAction = null;
                    if (intent.hasExtra("on_complete_intent_tag")) {
                        onCompleteIntentAction = intent.getStringExtra("on_complete_intent_tag");
                    }
                    // The completion tag is already read, but an empty account id returns without
                    // broadcasting even when a tag is present.
                    if(!StringUtils.isNotEmpty(accountId)){
                        Log.i(TAG, "INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT : " + "FAILED : " + "BAD_ACCOUNT_ID");
                        return;
                    }
                    if(isSMSSentSuccess){
                        try {
                            ConnectionSource cs = getConnection();
                            // With no connection source, nothing is updated and no completion
                            // broadcast is sent.
                            if (cs != null) {
                                UserAccountDao uaDao = DaoFactory.getUserAccountDao(cs);
                                // If no account matches, the next call throws and the catch below
                                // reports -1001.
                                UserAccount userAccount = uaDao.queryForId(accountId);
                                // The sent date is the time stored under SBC_<id>_OK_PRESSED, for
                                // example SBC_42_OK_PRESSED for account 42, not the current time.
                                // With nothing stored, it falls back to 0L.
                                userAccount.setDateBalanceCheckSent(new Date(Utils.getLong(this, "SBC_" + accountId + "_OK_PRESSED", 0L)));
                                userAccount.setBalanceCheckCount(userAccount.getBalanceCheckCount() + 1);
                                uaDao.update(userAccount);

                                if (StringUtils.isNotEmpty(onCompleteIntentAction)) {
                                    Bundle extras = new Bundle();
                                    extras.putString("account_id", accountId);
                                    // The original RESULT_OK code is passed on here.
                                    extras.putInt("result_code", resultCode);
                                    broadcastOnCompleteIntent(onCompleteIntentAction, extras);
                                }
                            }
                        } catch (Exception  e) {
                            Log.e(TAG, "INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT : " + "FAILED : " + "ACCOUNT_UPDATE", e);
                            // report the failed account update with result code -1001
                            if (StringUtils.isNotEmpty(onCompleteIntentAction)) {
                                int finalResultCode = -1001;
                                Bundle extras = new Bundle();
                                extras.putString("account_id", accountId);
                                extras.putInt("result_code", finalResultCode);
                                broadcastOnCompleteIntent(onCompleteIntentAction, extras);
                            }
                        }
                    } else {
                        // On a failed send, the account is left untouched and the send's own
                        // result code is forwarded.
                        if (StringUtils.isNotEmpty(onCompleteIntentAction)) {
                            Bundle extras = new Bundle();
                            extras.putString("account_id", accountId);
                            extras.putInt("result_code", resultCode);
                            broadcastOnCompleteIntent(onCompleteIntentAction, extras);
                        }
                    }
                }
            }

        } finally {
            // This also runs after each early return above.
            onHandledIntent(intent);
        }
    }
}
