/*
 * Provides a String-keyed data access object for SettlementData with no queries of its own; both
 * constructors hand either the entity class or a given table config to BraneVexDaoImpl, which does
 * all the work.
 */
package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SettlementData;

import java.sql.SQLException;

public class SettlementDataDao extends BraneVexDaoImpl<SettlementData, String> {

	public SettlementDataDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, SettlementData.class);
	}
	
	public SettlementDataDao(ConnectionSource connectionSource,
			DatabaseTableConfig<SettlementData> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}

}
