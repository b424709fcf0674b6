/*
 * Reads Coupons rows keyed by Long: it lists all coupons by expiry date and finds the latest date
 * in a column of the coupons table, and it answers false when asked whether sync is supported.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Coupons;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CouponsDao extends BraneVexDaoImpl<Coupons, Long>{
	
	public CouponsDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Coupons.class);
	}

	public CouponsDao(ConnectionSource connectionSource, DatabaseTableConfig<Coupons> config) throws SQLException {
		super(connectionSource, config);
	}
	
	public List<Coupons> getAllCoupons() throws SQLException {
		QueryBuilder<Coupons, Long> qb = queryBuilder();
		// Passing false to orderBy sorts expiry_date in descending order, so the coupons that
		// expire last come first.
		qb.orderBy("expiry_date", false);
		return query(qb.prepare());
	}
	
	
	/**
	 * Reads max(column) over coupons as text and parses it with the inherited dateFormat; an empty
	 * table gives a null value, which skips parsing and returns null.
	 */
	public Date getMax(String column) throws SQLException {
		String s = "select max(" + column + ") from coupons";
		GenericRawResults<String[]> rawdata = null;
		try {
			rawdata = queryRaw(s);
			String[] columns = rawdata.getFirstResult();
			String val = columns[0];
			if(val != null) {
				try {
					return dateFormat.parse(val);
				} catch (ParseException e) {
					// an unparseable value yields null
				}
			}
			
		}
		finally {
			// Closes the results even when parsing succeeds and returns early.
			if (rawdata != null) {
				rawdata.close();
			}
		}
		return null;
		
	}
	@Override
	public boolean isSyncSupported() {
		return false;
	}


}
