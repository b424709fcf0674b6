/*
 * Handles phone-number registration and verification requests sent as intents, choosing the work
 * by the ACTION_KEY extra. Each action first updates the local User row and the "me" Contact
 * through DAOs that are created on first use. Then, if the device is online, it asks
 * MissCallVerifier to sync or verify the number and broadcasts a result action. New details and
 * codes are saved before any network call, so they are kept even when offline. Any exception is
 * logged and answered with a failure broadcast, and onHandledIntent runs after every intent.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.config.AppConfig;
import com.branevex.client.MissCallVerifier;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.ContactUtils;

import java.sql.SQLException;

public class PhoneVerificationService extends BaseIntentService {

	public final static String ACTION_KEY = "ACTION_KEY";

	public final static String ACTION_SET_NAME_PHONE = "ACTION_SET_NAME_PHONE";

	public final static String ACTION_VERIFY_CODE = "ACTION_VERIFY_CODE";
	
	public final static String ACTION_SET_AND_VERIFY_CODE = "ACTION_SET_AND_VERIFY_CODE";
	
	public final static String ACTION_VERIFY_USER = "ACTION_VERIFY_USER";

	public final static String NAME_KEY = "NAME_KEY";

	public final static String PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY";

	public final static String VERIFICATION_CODE_KEY = "VERIFICATION_CODE_KEY";
	
	public final static String AUTO_VERIFY_KEY = "AUTO_VERIFY_KEY";

	public static final String TAG = "PVerificationService";
	/**
	 * The DAO fields start null and are created by whichever helper needs them first, then reused
	 * for later intents handled by this instance.
	 */
	UserDao userDao;
	
	ContactDao contactDao;
	
	public PhoneVerificationService() {
		super("PhoneVerificationService");

	}

	/**
	 * Saves the code with the current time and marks verification pending before the server check,
	 * so the attempt is kept when offline. A failure is only logged, and the same User object is
	 * returned, possibly changed in memory but not saved.
	 */
	private User saveVerificationCodeInUser(User user, String verificationCode){
		try {
			if(userDao == null) {
				userDao = DaoFactory.getUserDao(getConnection());
			}
			user.setVerificationCode(verificationCode);
			user.setVerificationPending(true);
			user.setVerificationCodeTime(System.currentTimeMillis());
			userDao.update(user);
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
		return user;
	}
	/**
	 * If getFirstMeContact returns null, the call below throws and the exception is only logged,
	 * so no contact is marked verified.
	 */
	private void updateMeContactAsVerified() {
		try {
			if(contactDao == null) {
				contactDao = DaoFactory.getContactDao(getConnection());
			}
			Contact meContact = contactDao.getFirstMeContact();
			meContact.setVerified(true);
			contactDao.update(meContact);
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
	}

	/**
	 * Moves the "me" flag to the contact keyed by the new phone number, since queryForId looks
	 * contacts up by number.
	 */
	private void updateMeContactWithNewNamePhone(String name, String phoneNumber) {
		try {
			if(contactDao == null) {
				contactDao = DaoFactory.getContactDao(getConnection());
			}
			Contact meContact = contactDao.getFirstMeContact();
			Contact newContact = contactDao.queryForId(phoneNumber);
			// When the old me contact has a different number, it loses its me and verified flags.
			// Split group, member, transaction and transaction-data rows are rewritten from the
			// old number to the new one. For example, if old number A becomes B, rows that
			// reference A are updated to B, so shared records follow the user.
			if(meContact != null && !meContact.getPhoneNumber().equals(phoneNumber)){
				meContact.setIsMe(false);
				meContact.setVerified(false);
				contactDao.update(meContact);
				SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
				SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
				SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
				SplitTransactionDataDao splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
				splitGroupDao.updateNewPhoneNumber(meContact.getPhoneNumber(), phoneNumber);
				splitGroupMemberDao.updateNewPhoneNumber(meContact.getPhoneNumber(), phoneNumber);
				splitTransactionDataDao.updateNewPhoneNumber(meContact.getPhoneNumber(), phoneNumber);
				splitTransactionDao.updateNewPhoneNumber(meContact.getPhoneNumber(), phoneNumber);
			}
			// contact_search is kept in step with a raw insert or update. Its failure is printed
			// but does not undo the contact change.
			if(newContact == null){
				//create it
				newContact = new Contact();
				newContact.setIsMe(true);
				newContact.setPhoneNumber(phoneNumber);
				newContact.setName(name);

				newContact.setDateCreated(System.currentTimeMillis());
				newContact.setDateModified(System.currentTimeMillis());
				contactDao.create(newContact);
				try {
					contactDao.executeRaw("insert into contact_search (name, phone_number) values (?,?)", name, phoneNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				newContact.setName(name);
				newContact.setIsMe(true);

				newContact.setDateModified(System.currentTimeMillis());
				contactDao.update(newContact);
				try {
					contactDao.executeRaw("update contact_search set name=? where phone_number=?", name, phoneNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
			Log.e(TAG,"",e1);
		}
	}

	/**
	 * Passing false sets pending to true and mobileVerified to false; passing true clears pending.
	 */
	private User updateUserAsVerified(User user, boolean verified){
		try {
			if(userDao == null) {
				userDao = DaoFactory.getUserDao(getConnection());
			}
			user.setVerificationPending(!verified);
			user.setMobileVerified(verified);
			userDao.update(user);
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
		return user;
	}
	
	/**
	 * Splits the name at the first space: "Ann Lee Smith" gives first name "Ann" and last name
	 * "Lee Smith". A name with no space, or one starting with a space (index 0), goes whole into
	 * the first name with an empty last name.
	 */
	private User updateUserWithNewNameAndPhone(User user, String name, String phoneNumber) {
		try {
			int index = name.indexOf(" ");
			String firstName = null;
			String lastName = null;
			
			if (index > 0) {
				firstName = name.substring(0, index);
				lastName = name.substring(index+1);
				user.setFirstName(firstName);
				user.setLastName(lastName);
			} else {
				user.setFirstName(name);
				user.setLastName("");
			}

			user.setPhoneNumber(phoneNumber);

			if(userDao == null) {
				userDao = DaoFactory.getUserDao(getConnection());
			}
			userDao.update(user);
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
		return user;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			String action = intent.getStringExtra(ACTION_KEY);

			// A null current user throws on the next line, which sends the failure broadcast from
			// the catch block.
			User user = getCurrentUser();
			String existingPhoneNumber = "";
			if(user.getPhoneNumber()!= null) {
				existingPhoneNumber = ContactUtils.normalizePhoneNumber(user.getPhoneNumber());
			}

			String newPhoneNumber = "";

			// An absent number leaves newPhoneNumber empty, so the length checks below reject it.
			String phoneNumberFromIntent = intent.getStringExtra(PHONE_NUMBER_KEY);
			if(phoneNumberFromIntent != null) {

				String normalizedPhoneNumber = ContactUtils.normalizePhoneNumber(phoneNumberFromIntent);
				newPhoneNumber = normalizedPhoneNumber;
			}

			String name = intent.getStringExtra(NAME_KEY);
			String verificationCode = intent.getStringExtra(VERIFICATION_CODE_KEY);
			// This flag reaches syncMobile only for ACTION_SET_NAME_PHONE; the combined action
			// always passes true.
			boolean userVerificationRequired = intent.getBooleanExtra(AUTO_VERIFY_KEY, false);
			Intent resultIntent = null;

			// A missing name, or a normalized number shorter than 13 characters, means nothing is
			// saved and no broadcast is sent.
			if (StringUtils.isNotEmpty(action) && action.equals(ACTION_SET_NAME_PHONE)) {
				//set name and phone and sync them
				if(!StringUtils.isEmpty(name) && newPhoneNumber.length() >= 13) {

					updateMeContactWithNewNamePhone(name, newPhoneNumber);
					
					user = updateUserWithNewNameAndPhone(user, name, newPhoneNumber);

					// The mobile is marked unverified with verification pending until a later
					// ACTION_VERIFY_CODE succeeds.
					updateUserAsVerified(user, false);

					// Offline, the method returns with the local changes kept and no broadcast;
					// the finally block still calls onHandledIntent.
					if (!Utils.isOnline(this)) {
						return;
					}

					//call verify api here
					boolean verify = new MissCallVerifier(this, user).syncMobile(newPhoneNumber, userVerificationRequired);

					// Success here only means the number was synced with the server, not that it
					// was verified.
					if (verify) {
						resultIntent = new Intent("ACTION_USER_MOBILE_SYNCED");
						sendBroadcast(resultIntent);
					} else {
						resultIntent = new Intent("ACTION_USER_MOBILE_SYNC_FAILED");
						sendBroadcast(resultIntent);
					}
				}

			} else if (StringUtils.isNotEmpty(action) && action.equals(ACTION_VERIFY_CODE)) {
				//verify code
				if(StringUtils.isNotEmpty(verificationCode)) {
					
					saveVerificationCodeInUser(user, verificationCode);

					if (!Utils.isOnline(this)) {
						return;
					}

					// On success, the me contact and the user are marked verified, and split data
					// sync is triggered unless AppConfig.splitSyncDisabled is set.
					boolean verifyMobile = new MissCallVerifier(this, user).verifyCode(verificationCode);
					if (verifyMobile) {
						updateMeContactAsVerified();
						user = updateUserAsVerified(user, true);
						resultIntent = new Intent("ACTION_USER_MOBILE_VERIFIED");
						sendBroadcast(resultIntent);
						//trigger sync
						if(!AppConfig.splitSyncDisabled){
							SyncUtils.TriggerSyncSplitDataOnly(this);
						}
					} else {
						resultIntent = new Intent("ACTION_USER_MOBILE_VERIFICATION_FAILED");
						sendBroadcast(resultIntent);
					}
				}
			} else if (StringUtils.isNotEmpty(action) && action.equals(ACTION_SET_AND_VERIFY_CODE)){
				// Saves the new name and number, and the code if one is given. It then calls
				// syncMobile with verification required; when offline it skips this and sends no
				// broadcast.
				if(!StringUtils.isEmpty(name) && newPhoneNumber.length() >= 13) {
					updateMeContactWithNewNamePhone(name, newPhoneNumber);
					user = updateUserWithNewNameAndPhone(user, name, newPhoneNumber);
					if(StringUtils.isNotEmpty(verificationCode)) {
						saveVerificationCodeInUser(user, verificationCode);
					}
					
					//call verify api here
					if (Utils.isOnline(this)) {
						boolean verify = new MissCallVerifier(this, user).syncMobile(newPhoneNumber, true);

						if (verify) {
							updateMeContactAsVerified();
							updateUserAsVerified(user, true);
							resultIntent = new Intent("ACTION_USER_MOBILE_VERIFIED");
							sendBroadcast(resultIntent);
							//trigger sync
							if(!AppConfig.splitSyncDisabled){
								SyncUtils.TriggerSyncSplitDataOnly(this);
							}
						} else {
							resultIntent = new Intent("ACTION_USER_MOBILE_VERIFICATION_FAILED");
							sendBroadcast(resultIntent);
						}
					}
				}
			} else if(StringUtils.isNotEmpty(action) && action.equals(ACTION_VERIFY_USER)){
				// Marks the user verified without any server check, then triggers referral sync
				// rather than split sync.
				updateMeContactAsVerified();
				user = updateUserAsVerified(user, true);
				resultIntent = new Intent("ACTION_USER_MOBILE_VERIFIED");
				sendBroadcast(resultIntent);
				SyncUtils.triggerSyncReferralDataOnly(this);
			}
		} catch (Exception e) {
			Log.e(TAG,"",e);
			// The failure action depends only on whether the request was ACTION_SET_NAME_PHONE;
			// every other action reports a verification failure.
			String failedAction = ACTION_SET_NAME_PHONE.equals(intent.getStringExtra(ACTION_KEY)) ? "ACTION_USER_MOBILE_SYNC_FAILED" : "ACTION_USER_MOBILE_VERIFICATION_FAILED";
			sendBroadcast(new Intent(failedAction));
		} finally {
			onHandledIntent(intent);
		}

	}
}
