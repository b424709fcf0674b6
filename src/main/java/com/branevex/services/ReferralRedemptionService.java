/*
 * Redeems a referral code with the server and reports the result in two ways. It sends a
 * broadcast, either ACTION_REFERRAL_REDEEM_SUCCESS or ACTION_REFERRAL_REDEEM_FAILED with a
 * message. It also logs a "Referral Redeemed" event whose bundle holds the source, a Pass or Fail
 * result and a cause. Being offline, getting a null or unrewarded response, or hitting an
 * exception all lead to a failure broadcast. An empty code ends the request silently.
 */
package com.branevex.services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.ReferralRedemptionResponse;
import com.branevex.client.MissCallVerifier;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

public class ReferralRedemptionService extends BaseIntentService {

	public final static String SOURCE = "Source";
	public final static String RC_KEY = "RC_KEY";
	public static final String TAG = "ReferralRedemptionService";

	UserDao userDao;
	
	ContactDao contactDao;
	
	public ReferralRedemptionService() {
		super("ReferralRedemptionService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Exception exp = null;
		Bundle bundle = null;
		try {
			bundle = new Bundle();
			bundle.putString("source", intent.getStringExtra(SOURCE));
			if (!Utils.isOnline(this)) {
				Log.e(TAG,"No-Connectivity: Referral redemption is not possible");
				Intent failedIntent = new Intent("ACTION_REFERRAL_REDEEM_FAILED");
				failedIntent.putExtra("message", "No Internet connectivity");
				sendBroadcast(failedIntent);
				bundle.putString("result", "Fail");
				bundle.putString("Cause", "Not Online");
				Utils.logEvent(this, "Referral Redeemed", bundle);
				return;
			}
	
			String referralCode = intent.getStringExtra(RC_KEY);
			// The count comes from a stored preference and is -1 if it was never saved. It is sent
			// to the server with the code and the app version.
			int txnCount = Utils.getInt(this, "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1);
			int appVersion = Utils.getAppVersion(this);
			Log.e(TAG,"Requesting referral redemption for {" + referralCode + "/" + txnCount + "/" + appVersion +"}");
	
			// A missing or empty code returns with no broadcast and no event.
			if (!StringUtils.isNotEmpty(referralCode)) {
				return;
			}
			ReferralRedemptionResponse redemptionData = new MissCallVerifier(this, getCurrentUser()).redeemReferralCredit(txnCount, referralCode, appVersion);
			if(redemptionData == null) {
				Log.e(TAG, "Referral failed Null response");
			}else{
				Log.e(TAG, "Referral status: " + (redemptionData.isReferralRewarded()?"Rewarded":redemptionData.getMessage()));
			}
			// The failure message is the server's own message when a response exists, otherwise a
			// generic retry message.
			if (redemptionData == null || !redemptionData.isReferralRewarded()) {
				Intent failedIntent = new Intent("ACTION_REFERRAL_REDEEM_FAILED");
				if(redemptionData == null) {
					bundle.putString("Cause", "Null Response");
					failedIntent.putExtra("message", "Redeem failed, Please try later.");
				}else{
					bundle.putString("Cause", redemptionData.getMessage());
					failedIntent.putExtra("message", redemptionData.getMessage());
				}
				sendBroadcast(failedIntent);
				bundle.putString("result", "Fail");
				Utils.logEvent(this, "Referral Redeemed", bundle);
			}else{
				// in_progress is set to true and the referral_redeem_success flag is stored. A
				// failed referral data sync is only logged, and the event still records Pass.
				Intent successIntent = new Intent("ACTION_REFERRAL_REDEEM_SUCCESS");
				successIntent.putExtra("in_progress",true);
				sendBroadcast(successIntent);
				Utils.putBoolean(this, "referral_redeem_success", true);
				try {
					SyncUtils.triggerSyncReferralDataOnly(this);
				} catch(Exception e) {
					Log.e(TAG,"Failed in referral voucher data sync",e);
				}
				bundle.putString("Cause", "NA");
				bundle.putString("result", "Pass");
				Utils.logEvent(this, "Referral Redeemed", bundle);
			}
		} catch (Exception e) {
			exp = e;
			Log.e(TAG,"Failed in referral redemption service",exp);
			Intent failedIntent = new Intent("ACTION_REFERRAL_REDEEM_FAILED");
			failedIntent.putExtra("message", "Redeem failed, Please try later.");
			sendBroadcast(failedIntent);
			// A fresh bundle replaces the one built so far, so the exception event carries no
			// source.
			bundle = new Bundle();
			bundle.putString("result", "Fail");
			bundle.putString("Cause", "Exception");
			Utils.logEvent(this, "Referral Redeemed", bundle);
		} finally {
			onHandledIntent(intent);
		}
	}
}
