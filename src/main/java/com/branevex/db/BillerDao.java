/*
 * Reads Biller rows through ORMLite: one lookup finds a biller by alias, and another returns the
 * latest date held in a chosen column of the biller table. Both run on the connection source given
 * to the constructor, and the class answers false when asked whether sync is supported.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Biller;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class BillerDao extends BraneVexDaoImpl<Biller, String>{

	public BillerDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Biller.class);
	}

	public BillerDao(ConnectionSource connectionSource, DatabaseTableConfig<Biller> config) throws SQLException {
		super(connectionSource, config);
	}
	
	ObjectCache objectCache = null;
	
	
	/**
	 * Returns the first biller whose alias matches through SQL LIKE, or null when none does; no
	 * wildcards are added, so any % or _ in the argument decides how loose the match is.
	 */
	public Biller getBillerByAlias(String billerAlias) throws SQLException {
		QueryBuilder<Biller, String> qb = queryBuilder();
		Where<Biller, String> where = qb.where();
		where.like("alias", billerAlias);
		List<Biller> res;
		res = query(qb.prepare());
		if(res != null && res.size() > 0)
			return res.get(0);
		return null;
	}
	

	/**
	 * Builds a raw max() query over the given column, reads the single result row and parses its
	 * text with the inherited dateFormat; an empty table gives a null max and so a null result,
	 * and a value that fails to parse is logged and also gives null.
	 */
	public Date getMax(String column) throws SQLException {
		String s = "select max(" + column + ") from biller";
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
			// Runs from finally, so the raw results are closed on every path, including the early
			// return and a thrown SQLException.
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
