/*
 * Gives ORMLite access to BillerType rows keyed by Integer, adds a helper that returns the largest
 * date in a named column of biller_type, and answers false when asked whether sync is supported.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.BillerType;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class BillerTypeDao  extends BraneVexDaoImpl<BillerType, Integer>{

	public BillerTypeDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, BillerType.class);
	}
	
	public BillerTypeDao(ConnectionSource connectionSource, DatabaseTableConfig<BillerType> config)
			throws SQLException {
		super(connectionSource, config);
	}
	
	/**
	 * Reads max(column) over biller_type as text and parses it with the inherited dateFormat; a
	 * null max or a parse failure gives null, the failure is only logged, and the raw results are
	 * closed in finally.
	 */
	public Date getMax(String column) throws SQLException {
		String s = "select max(" + column + ") from biller_type";
		GenericRawResults<String[]> rawdata = null;
		try {
			rawdata = queryRaw(s);
			String[] columns = rawdata.getFirstResult();
			String val = columns[0];
			if(val != null) {
				try {
					return dateFormat.parse(val);
				} catch (ParseException e) {
					Log.e("dao", "error parsing date field", e);
				}
			}
			
		}
		finally {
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
