/*
 * Gives String-keyed PkgInfo rows a data access object that adds no queries; its constructors only
 * pass the entity class or a prepared table config to BraneVexDaoImpl, whose methods do all reads
 * and writes.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.PkgInfo;

import java.sql.SQLException;

public class PkgInfoDao extends BraneVexDaoImpl<PkgInfo, String> {
	ObjectCache objectCache = null;
	
	public PkgInfoDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, PkgInfo.class);
	}
	
	public PkgInfoDao(ConnectionSource connectionSource,
			DatabaseTableConfig<PkgInfo> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}
	
}
