package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.WalletType;

import java.sql.SQLException;

/**
 * DAO for WalletType rows. Master data that comes down from the server.
 */
public class WalletTypeDao extends BraneVexDaoImpl<WalletType, Long> {

    public WalletTypeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WalletType.class);
    }

    public WalletTypeDao(ConnectionSource connectionSource, DatabaseTableConfig<WalletType> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Master data from the server; never uploaded.
     */
    @Override
    public boolean isSyncSupported() {
        return false;
    }
}
