package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserWalletTxn;

import java.sql.SQLException;

/**
 * DAO for UserWalletTxn rows.
 */
public class UserWalletTxnDao extends BraneVexDaoImpl<UserWalletTxn, String> {

    public UserWalletTxnDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserWalletTxn.class);
    }

    public UserWalletTxnDao(ConnectionSource connectionSource, DatabaseTableConfig<UserWalletTxn> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
