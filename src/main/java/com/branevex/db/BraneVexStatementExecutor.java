package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.StatementExecutor;
import com.j256.ormlite.table.TableInfo;

/**
 * Statement executor of the DAOs that can apply the account view filter. Subclasses set
 * applyViewFilter and route their select-all paths through a filtering query builder.
 */
public class BraneVexStatementExecutor<T, ID> extends StatementExecutor<T, ID> {

    protected boolean applyViewFilter = false;

    public BraneVexStatementExecutor(DatabaseType databaseType, TableInfo<T, ID> tableInfo, Dao<T, ID> dao) {
        super(databaseType, tableInfo, dao);
    }
}
