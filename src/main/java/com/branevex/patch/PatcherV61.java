/*
 * Refreshes the inherited connection and runs three independent steps, each with its own catch. It
 * upserts billers from billers.json and banks from banks.json. If AppConfig.disabled is false and
 * a user is set, it sends the user and the credit/debit transaction count to
 * MissCallVerifier.checkReferrerStatus. The returned referral fields are copied onto the user,
 * which is saved and passed to setUser, and a referral notification is sent when referral has just
 * become enabled.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.BillerDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.User;
import com.branevex.client.MissCallVerifier;
import com.branevex.config.AppConfig;
import com.branevex.utils.JsonFileLoader;

import java.util.Date;

public class PatcherV61 extends BasePatcher {

	public static final String TAG = "PatcherV61";

	@Override
	public void apply() {
		try {
			connectionSource = getConnection();
			try{
				Biller[] billers = JsonFileLoader.load(getStorage(), "billers.json", Biller[].class);
				if(null != billers){
					BillerDao billerDao = DaoFactory.getBillerDao(connectionSource);
					for(Biller b : billers){
						billerDao.createOrUpdate(b);
					}
				}
			}catch (Exception e) {
				Log.e(TAG, "error importing billers Json", e);
			}
			try{
				Bank[] banks = JsonFileLoader.load(getStorage(), "banks.json", Bank[].class);
				if(null != banks){
					BankDao bankDao = DaoFactory.getBankDao(connectionSource);
					for(Bank b : banks){
						bankDao.createOrUpdate(b);
					}
				}
			}catch (Exception e) {
				Log.e(TAG, "error importing banks Json", e);
			}
			try{
				// user is the inherited field, and this method does not load it; when it is null,
				// the referral step is skipped.
				if(!AppConfig.disabled && null != connectionSource && null != user){
					UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
					int creditDebitTxnCount = userTransactionDao.getCreditDebitTxnCount();
					MissCallVerifier missCallVerifier = new MissCallVerifier(context, user);
					User u = missCallVerifier.checkReferrerStatus(user, creditDebitTxnCount);
					if(null != u){
						Log.e(TAG, "Check Referrer Status response: "+u.getReferralCode() + "/" + u.isReferralEnabled());
						// This must be computed before referralEnabled is overwritten a few lines
						// down. Afterwards both values would match, and the notification would
						// never be sent.
						boolean sendNotification = (u.isReferralEnabled() && !user.isReferralEnabled());
						user.setCrdrTxn(creditDebitTxnCount);
						user.setReferralCode(u.getReferralCode());
						user.setReferralEnabled(u.isReferralEnabled());
						user.setReferralEnabledDate(u.getReferralEnabledDate());
						user.setDateModified(new Date());
						// The creation date is taken from the response, not kept from the local
						// record.
						user.setDateCreated(u.getDateCreated());
						UserDao userDao = DaoFactory.getUserDao(connectionSource);
						// createOrUpdate inserts the user row if it is not stored yet, and
						// otherwise updates it.
						userDao.createOrUpdate(user);
						setUser(user);
						if(sendNotification){
							Utils.sendReferralNotification(context, connectionSource);
						}
					}
				}
			}catch (Exception e) {
				Log.e(TAG, "error checking referrer status", e);
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV61", e);
		}
	}

}
