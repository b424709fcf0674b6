/*
 * Runs three independent steps on a connection it stores in the inherited connectionSource field.
 * First, reimbursable transactions of subtype "expense" are relabelled "reimbursement". Second,
 * the stored user's address is filled from the latest saved location through reverse geocoding,
 * saved as unsynced and then submitted through MissCallVerifier. Third, every user card is deleted
 * and saved again. Each step has its own catch, so one failure does not stop the rest.
 */
package com.branevex.patch;

import android.location.Address;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.UserCardDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserCard;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV55 extends BasePatcher {

	public static final String TAG = "PatcherV55";

	@Override
	public void apply() {
		try {
			// Overwrites the inherited field, so every DAO lookup below uses this connection.
			connectionSource = getConnection();
			try{
				final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
				final List<UserTransaction> reimbursableList = userTransactionDao.getReimbursableSpendList();
				userTransactionDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						for(UserTransaction ut : reimbursableList){
							// Rows in the reimbursable list with any other subtype are left as
							// they are, and no synced flag is changed.
							if("expense".equalsIgnoreCase(ut.getMsgSubType())){
								ut.setMsgSubType("reimbursement");
								userTransactionDao.update(ut);
							}
						}
						return null;
					}
				});
			}catch (Exception e) {
				Log.e(TAG, "error loading the msg sub type for reimbursable user transaction", e);
			}
			try{
				UserDao userDao = DaoFactory.getUserDao(connectionSource);
				UserLocationDao userLocationDao = DaoFactory.getUserLocationDao(connectionSource);
				// The id comes from Utils.getString with an empty default. The result is stored in
				// the inherited user field, even when it is null.
				user = userDao.queryForId(Utils.getString(context, "user_id", ""));
				if(null != user){
					UserLocation latestLocation = userLocationDao.getLatestLocation();
					if(latestLocation != null){
						Address locationAddress = Utils.getLocationAddress(context, latestLocation.getLatitude(),latestLocation.getLongitude());
						if(null != locationAddress){
							String formattedAddress = "";
							if (StringUtils.isNotEmpty(locationAddress.getAddressLine(0))) {
								formattedAddress = formattedAddress+locationAddress.getAddressLine(0)+", ";
							}
							if (StringUtils.isNotEmpty(locationAddress.getAddressLine(1))) {
								formattedAddress = formattedAddress+locationAddress.getAddressLine(1);
							}
							
							user.setAddressLine(formattedAddress);
							user.setCity(locationAddress.getLocality());
							user.setProvince(locationAddress.getAdminArea());
							user.setCountry(locationAddress.getCountryName());
							user.setPostalCode(locationAddress.getPostalCode());
							user.setSynced(false);
							user.setDateModified(new Date());
							userDao.update(user);
							// The submit happens only after the local update succeeds, since an
							// exception from update skips it.
							MissCallVerifier missCallVerifier = new MissCallVerifier(context, user);
							missCallVerifier.submit(user);
						}
					}
				}
			}catch (Exception e) {
				Log.e(TAG, "error updating the user adress", e);
			}
			try{
				final UserCardDao userCardDao = DaoFactory.getUserCardDao(connectionSource);
				final List<UserCard> userCards = userCardDao.queryForAll();
				// An empty card table skips the batch.
				if(!userCards.isEmpty()){
					userCardDao.callBatchTasks(new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							for(UserCard uc : userCards){
								// Each card is removed and then written back through saveOrUpdate
								// within the same batch.
								userCardDao.delete(uc);
								userCardDao.saveOrUpdate(uc);
							}
							return null;
						}
					});
				}
			}catch (Exception e) {
				Log.e(TAG, "error updating user card", e);
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV55", e);
		}
	}
	
}
