/*
 * Sets profile_picture_alternates to null on every contact row with one raw SQL update; a failure
 * is only logged.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;

public class PatcherV49 extends BasePatcher {
	public static final String TAG = "PatcherV49";

	@Override
	public void apply() {
		try {
			ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
			// There is no WHERE clause, so every row is reset whatever its current value.
			contactDao.executeRawNoArgs("UPDATE contact SET profile_picture_alternates=null");
		} catch (Exception e) {
			Log.e(TAG, "error fixing contact profile picture alternates", e);
		}
	}

}
