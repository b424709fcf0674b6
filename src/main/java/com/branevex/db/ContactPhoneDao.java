/*
 * Offers package-private lookups of ContactPhone rows by contact id or by phone number. Both
 * return all matches, and on a SQL error each prints the stack trace and returns null.
 */
package com.branevex.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactPhone;

import java.sql.SQLException;
import java.util.List;

public class ContactPhoneDao extends BraneVexDaoImpl<ContactPhone, Integer>{

	public ContactPhoneDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ContactPhone.class);
	}

	public ContactPhoneDao(ConnectionSource connectionSource, DatabaseTableConfig<ContactPhone> config) throws SQLException {
		super(connectionSource, config);
	}

	/**
	 * Filters on equality with contact_id; an empty list means the contact has no phones, while
	 * null means the query failed.
	 */
	List<ContactPhone> getByContactId(int contactId) {
		QueryBuilder<ContactPhone, Integer> qb = queryBuilder();
		try {
			Where<ContactPhone, Integer> where = qb.where();
			where.eq("contact_id", contactId);
			return query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * Matches phone_number exactly, so the same number stored with other spacing or a country
	 * prefix is not found.
	 */
	List<ContactPhone> getByPhoneNumber(String phoneNumber) {
		QueryBuilder<ContactPhone, Integer> qb = queryBuilder();
		try {
			Where<ContactPhone, Integer> where = qb.where();
			where.eq("phone_number", phoneNumber);
			
			return query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}

}
