/*
 * Looks up MerchantIdentifier rows, keyed by String, either by identifier value or by merchant id,
 * and returns the first match or null.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.MerchantIdentifier;

import java.sql.SQLException;

public class MerchantIdentifierDao extends BraneVexDaoImpl<MerchantIdentifier, String> {

	public MerchantIdentifierDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, MerchantIdentifier.class);
	}

	public MerchantIdentifierDao(ConnectionSource connectionSource, DatabaseTableConfig<MerchantIdentifier> config)
			throws SQLException {
		super(connectionSource, config);
	}
	
	ObjectCache objectCache = null;
	
	public MerchantIdentifier getByIdentifier(String id) throws SQLException {
		QueryBuilder<MerchantIdentifier, String> qb = queryBuilder();
		Where<MerchantIdentifier, String> where = qb.where();
		where.eq("identifier", new SelectArg(id));
		return queryForFirst(qb.prepare());
	}
	
	/**
	 * Returns only one identifier for a merchant; if the merchant has several rows, which one
	 * comes back depends on the query's unspecified order.
	 */
	public MerchantIdentifier getByMerchantId(String merchantId) throws SQLException {
		QueryBuilder<MerchantIdentifier, String> qb = queryBuilder();
		Where<MerchantIdentifier, String> where = qb.where();
		where.eq("merchant_id", merchantId);
		return queryForFirst(qb.prepare());
	}
	
}
