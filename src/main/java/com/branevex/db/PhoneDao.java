/*
 * Reads phone rows in two ways: the single row flagged as the owner's own number, and the phones
 * linked to a contact through ContactPhone rows, each loaded by its phone number as the Phone
 * primary key.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactPhone;
import com.branevex.db.model.Phone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhoneDao extends BraneVexDaoImpl<Phone, String> {

	public static final String TAG = "PhoneDao";

	public PhoneDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Phone.class);
	}

	public PhoneDao(ConnectionSource connectionSource,
			DatabaseTableConfig<Phone> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Returns the first row with is_me equal to 1; it returns null both when no such row exists
	 * and when the query fails, and a failure is only logged.
	 */
	public Phone getMePhoneNumber() {
		QueryBuilder<Phone, String> queryBuilder = this.queryBuilder();
		try {
			queryBuilder.where().eq("is_me", 1);
			PreparedQuery<Phone> preparedQuery = queryBuilder
					.prepare();
			List<Phone> list = query(preparedQuery);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Exception during getMePhoneNumber", e);
		}
		return null;
	}
	
	/**
	 * Gets the contact's link rows from a ContactPhoneDao on this DAO's connection source, then
	 * loads each Phone by id. With mobileOnly, three linked numbers of which one is mobile give a
	 * one-item list.
	 */
	public List<Phone> getPhonesByContactId(int contactId, boolean mobileOnly) {
		try {
			ContactPhoneDao contactPhoneDao = DaoFactory.getContactPhoneDao(getConnectionSource());
			List<ContactPhone> contactPhones = contactPhoneDao.getByContactId(contactId);
			if(contactPhones == null) {
				return null;
			}
			List<Phone> list = new ArrayList<Phone>();
			for (ContactPhone contactPhone : contactPhones) {
				Phone phone = queryForId(contactPhone.getPhoneNumber());
				if(mobileOnly && phone.isMobile()) {
					Log.d(TAG, "Adding mobile number:" + phone.getPhoneNumber());
					list.add(phone);
				} else if (!mobileOnly) {
					list.add(phone);
				}
			}
			return list;
		}  catch (Exception e) {
			Log.e(TAG, "Exception during getPhonesByContactId", e);
			return null;
		}
	}
}
