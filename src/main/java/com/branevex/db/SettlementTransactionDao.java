/*
 * Supplies a String-keyed data access object for SettlementTransaction rows with no added queries;
 * its two constructors only forward the entity class or an explicit table config to
 * BraneVexDaoImpl for all persistence.
 */
package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SettlementTransaction;

import java.sql.SQLException;

public class SettlementTransactionDao extends BraneVexDaoImpl<SettlementTransaction, String> {
	
	public SettlementTransactionDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, SettlementTransaction.class);
	}
	
	public SettlementTransactionDao(ConnectionSource connectionSource,
			DatabaseTableConfig<SettlementTransaction> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}
	
}
