package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.BillPaymentTransactionLog;

import java.sql.SQLException;

/**
 * DAO for BillPaymentTransactionLog rows; the sync uploads the unsynced ones.
 */
public class BillPaymentTransactionLogDao extends BraneVexDaoImpl<BillPaymentTransactionLog, Integer> {

    public BillPaymentTransactionLogDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BillPaymentTransactionLog.class);
    }

    public BillPaymentTransactionLogDao(ConnectionSource connectionSource, DatabaseTableConfig<BillPaymentTransactionLog> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
