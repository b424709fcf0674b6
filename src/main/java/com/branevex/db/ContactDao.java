/*
 * Manages Contact rows keyed by String: it finds a contact by phone number, finds the contact
 * flagged as the user's own, and moves that flag to another number. The two lookups log SQL errors
 * and return null, while updateMe lets them propagate. The is_me column ties them together:
 * updateMe rewrites it, and getFirstMeContact reads it.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Contact;

import java.sql.SQLException;
import java.util.List;

public class ContactDao extends BraneVexDaoImpl<Contact, String>{

	public static final String TAG = "ContactDao";
	
	public ContactDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Contact.class);
		
	}

	public ContactDao(ConnectionSource connectionSource, DatabaseTableConfig<Contact> config) throws SQLException {
		super(connectionSource, config);
	}
	
	/**
	 * Returns the first contact whose phone_number equals the argument, or null when none match or
	 * the query throws.
	 */
	public Contact getByPhoneNumber(String number) {
		QueryBuilder<Contact, String> qb = queryBuilder();
		try {
			Where<Contact, String> where = qb.where();
			where.eq("phone_number", number);
			
			List<Contact> res = query(qb.prepare());
			if(res != null && res.size() > 0) {
				return res.get(0);
			}
		} catch (SQLException e) {
			Log.d(TAG, "Exception while doing getByDeviceContactId", e);
		}
		return null;
	}

	/**
	 * Returns one contact with is_me set, or null; if several rows carry the flag, whichever the
	 * query lists first is chosen.
	 */
	public Contact getFirstMeContact() {
		QueryBuilder<Contact, String> qb = queryBuilder();
		try {
			Where<Contact, String> where = qb.where();
			where.eq("is_me", true);
			
			List<Contact> res = query(qb.prepare());
			if(res != null && res.size() > 0) {
				return res.get(0);
			}
		} catch (SQLException e) {
			Log.d(TAG, "Exception while doing getByDeviceContactId", e);
		}
		return null;
	}

    /**
     * Runs two updates in order, first clearing is_me on every flagged row and then setting it on
     * rows with the given phone number, and marks each touched row unsynced. The order matters:
     * run the other way round, the first step would clear the new flag as well. If no row has that
     * number, no contact is left flagged.
     */
    public void updateMe(String phone) throws SQLException {
        UpdateBuilder<Contact, String> updateMeBuilder = updateBuilder();
        updateMeBuilder.updateColumnValue("is_me", false);
        updateMeBuilder.updateColumnValue("synced", false);
        updateMeBuilder.where().eq("is_me", true);
        updateMeBuilder.update();

        UpdateBuilder<Contact, String> updateNewMeBuilder = updateBuilder();
        updateNewMeBuilder.updateColumnValue("is_me", true);
        updateNewMeBuilder.updateColumnValue("synced", false);
        updateNewMeBuilder.where().eq("phone_number", phone);
        updateNewMeBuilder.update();
    }
}
