package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserWallet;

import java.sql.SQLException;

/**
 * DAO for UserWallet rows.
 */
public class UserWalletDao extends BraneVexDaoImpl<UserWallet, String> {

    public UserWalletDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserWallet.class);
    }

    public UserWalletDao(ConnectionSource connectionSource, DatabaseTableConfig<UserWallet> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
