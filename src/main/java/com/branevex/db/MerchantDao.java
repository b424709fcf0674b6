/*
 * Finds a Merchant by its merchant_id column, a String value separate from the Integer key the DAO
 * is typed on.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Merchant;

import java.sql.SQLException;

public class MerchantDao extends BraneVexDaoImpl<Merchant, Integer> {

	public MerchantDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Merchant.class);
	}

	public MerchantDao(ConnectionSource connectionSource, DatabaseTableConfig<Merchant> config)
			throws SQLException {
		super(connectionSource, config);
	}
	
	ObjectCache objectCache = null;
	
	/**
	 * Returns the first row whose merchant_id equals the argument, or null when none match.
	 */
	public Merchant getMerchantById(String merchantId) throws SQLException {
		QueryBuilder<Merchant, Integer> qb = queryBuilder();
		Where<Merchant, Integer> where = qb.where();
		where.eq("merchant_id", merchantId);
		return queryForFirst(qb.prepare());
	}
	
}
