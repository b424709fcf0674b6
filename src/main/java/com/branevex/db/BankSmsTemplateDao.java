package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.BankSmsTemplate;

import java.sql.SQLException;

/**
 * DAO for BankSmsTemplate rows. Master data that comes down from the server.
 */
public class BankSmsTemplateDao extends BraneVexDaoImpl<BankSmsTemplate, String> {

    public BankSmsTemplateDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, BankSmsTemplate.class);
    }

    public BankSmsTemplateDao(ConnectionSource connectionSource, DatabaseTableConfig<BankSmsTemplate> tableConfig) throws SQLException {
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
