package com.branevex.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectIterator;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.List;

/**
 * Sends the select-all paths (queryForAll, iterators, the row mapper) through
 * UserTransactionQueryBuilder so that the view filter applies to them too.
 */
public class UserTransactionStatementExecutor extends BraneVexStatementExecutor<UserTransaction, Integer> {

    private final DatabaseType databaseType;
    private final TableInfo<UserTransaction, Integer> tableInfo;
    private final Dao<UserTransaction, Integer> dao;
    private PreparedQuery<UserTransaction> preparedQueryForAll;

    public UserTransactionStatementExecutor(DatabaseType databaseType, TableInfo<UserTransaction, Integer> tableInfo,
                                            Dao<UserTransaction, Integer> dao, boolean applyViewFilter) {
        super(databaseType, tableInfo, dao);
        this.databaseType = databaseType;
        this.tableInfo = tableInfo;
        this.dao = dao;
        this.applyViewFilter = applyViewFilter;
    }

    /**
     * Rebuilt on every call so the current excluded ids and label flags are used.
     */
    private void prepareQueryForAll() throws SQLException {
        preparedQueryForAll = new UserTransactionQueryBuilder<UserTransaction, Integer>(
                databaseType, tableInfo, dao, applyViewFilter).prepare();
    }

    @Override
    public SelectIterator<UserTransaction, Integer> buildIterator(BaseDaoImpl<UserTransaction, Integer> classDao,
            ConnectionSource connectionSource, int resultFlags, ObjectCache objectCache) throws SQLException {
        prepareQueryForAll();
        return buildIterator(classDao, connectionSource, preparedQueryForAll, objectCache, resultFlags);
    }

    @Override
    public GenericRowMapper<UserTransaction> getSelectStarRowMapper() throws SQLException {
        prepareQueryForAll();
        return preparedQueryForAll;
    }

    @Override
    public List<UserTransaction> queryForAll(ConnectionSource connectionSource, ObjectCache objectCache)
            throws SQLException {
        prepareQueryForAll();
        return query(connectionSource, preparedQueryForAll, objectCache);
    }
}
