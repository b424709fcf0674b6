package com.branevex.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Bank;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * DAO for Bank rows. Master data that comes down from the server.
 */
public class BankDao extends BraneVexDaoImpl<Bank, String> {

    public BankDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Bank.class);
    }

    public BankDao(ConnectionSource connectionSource, DatabaseTableConfig<Bank> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Banks of the given types that this app version supports (min_version_number at most
     * appVersion), by name.
     */
    public List<Bank> getBanks(int appVersion, String... types) throws SQLException {
        QueryBuilder<Bank, String> qb = queryBuilder();
        qb.where().le("min_version_number", appVersion).and().in("type", Arrays.asList((Object[]) types));
        qb.orderBy("name", true);
        return query(qb.prepare());
    }

    /**
     * Master data from the server; never uploaded.
     */
    @Override
    public boolean isSyncSupported() {
        return false;
    }
}
