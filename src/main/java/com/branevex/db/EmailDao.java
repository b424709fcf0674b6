/*
 * Resolves the Email rows linked to a contact by reading that contact's ContactEmail links and
 * loading each email by id.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactEmail;
import com.branevex.db.model.Email;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmailDao extends BraneVexDaoImpl<Email, String>{

	public static final String TAG = "EmailDao";
	
	public EmailDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Email.class);
	}

	public EmailDao(ConnectionSource connectionSource, DatabaseTableConfig<Email> config) throws SQLException {
		super(connectionSource, config);
	}
	
	/**
	 * Gets the contact's links through a ContactEmailDao on this DAO's connection source, then
	 * calls queryForId on each link's email key and keeps the links' order; an id with no Email
	 * row adds a null entry. A null link list or any exception gives null.
	 */
	public List<Email> getEmailsByContactId(int contactId) {
		ContactEmailDao cnteDao;
		try {
			cnteDao = DaoFactory.getContactEmailDao(getConnectionSource());
			List<ContactEmail> cnteList = cnteDao.getByContactId(contactId);
			if(cnteList == null) {
				return null;
			}
			List<Email> emails = new ArrayList<Email>();
			for(ContactEmail cnte : cnteList) {
				emails.add(queryForId(cnte.getEmail()));
			}
			
			return emails;
		} catch (Exception e) {
			Log.e(TAG, "Exception during getPhonesByContactId", e);
		}
		return null;
	}

}
