package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.AutoLinkBank;

import java.sql.SQLException;

/**
 * DAO for AutoLinkBank rows: which banks' accounts get linked automatically.
 */
public class AutoLinkBankDao extends BraneVexDaoImpl<AutoLinkBank, Integer> {

    public AutoLinkBankDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AutoLinkBank.class);
    }

    public AutoLinkBankDao(ConnectionSource connectionSource, DatabaseTableConfig<AutoLinkBank> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
