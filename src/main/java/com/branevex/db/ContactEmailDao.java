/*
 * Lists the ContactEmail link rows that belong to one contact id.
 */
package com.branevex.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ContactEmail;

import java.sql.SQLException;
import java.util.List;

public class ContactEmailDao extends BraneVexDaoImpl<ContactEmail, Integer>{
	
	public ContactEmailDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ContactEmail.class);
	}

	public ContactEmailDao(ConnectionSource connectionSource, DatabaseTableConfig<ContactEmail> config) throws SQLException {
		super(connectionSource, config);
	}
	
	/**
	 * Returns every row whose contact_id equals the argument, or an empty list when none match; if
	 * the query throws, it prints the stack trace and returns null, which EmailDao passes on as
	 * its own null.
	 */
	public List<ContactEmail> getByContactId(int contactId) {
		QueryBuilder<ContactEmail, Integer> qb = queryBuilder();
		try {
			Where<ContactEmail, Integer> where = qb.where();
			where.eq("contact_id", contactId);
			return query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}

}
