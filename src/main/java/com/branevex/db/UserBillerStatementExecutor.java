/*
 * Statement executor for user billers whose select-all paths (iteration, row mapping and
 * queryForAll) run through a UserBillerQueryBuilder, so the AccountFilter exclusion applies when
 * applyViewFilter is set. All other statement paths are inherited unchanged.
 */
package com.branevex.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectIterator;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserBiller;

import java.sql.SQLException;
import java.util.List;

public class UserBillerStatementExecutor extends BraneVexStatementExecutor<UserBiller, Integer> {
	/**
	 * Kept here because prepareQueryForAll needs them to build the filtering query builder.
	 */
	private final DatabaseType databaseType;
	private final TableInfo<UserBiller, Integer> tableInfo;
	private final Dao<UserBiller, Integer> dao;
	/**
	 * Rebuilt before each use rather than cached, so each call sees the AccountFilter's hidden ids
	 * at that moment.
	 */
	private PreparedQuery<UserBiller> preparedQueryForAll;

	public UserBillerStatementExecutor(DatabaseType databaseType, TableInfo<UserBiller, Integer> tableInfo, Dao<UserBiller, Integer> dao,
            boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.databaseType = databaseType;
		this.tableInfo = tableInfo;
		this.dao = dao;
        // Apply filter with this statement executor only if view filter is true
        this.applyViewFilter = applyViewFilter;
	}

	private void prepareQueryForAll() throws SQLException {
        QueryBuilder<UserBiller, Integer> qb = new UserBillerQueryBuilder(databaseType, tableInfo, dao, applyViewFilter);
		preparedQueryForAll = qb.prepare();
	}

	@Override
	public SelectIterator<UserBiller, Integer> buildIterator(BaseDaoImpl<UserBiller, Integer> classDao,
			ConnectionSource connectionSource, int resultFlags, ObjectCache objectCache) throws SQLException {

		prepareQueryForAll();
		// Delegates to the inherited overload, passing the filtered query in place of the default
		// select-all.
		return buildIterator(classDao, connectionSource, preparedQueryForAll, objectCache, resultFlags);
	}

	@Override
	public GenericRowMapper<UserBiller> getSelectStarRowMapper() throws SQLException {
		prepareQueryForAll();
		// The prepared query also serves as the row mapper, since ORMLite prepared queries map
		// result rows.
		return preparedQueryForAll;
	}
	
	@Override
	public List<UserBiller> queryForAll(ConnectionSource connectionSource, ObjectCache objectCache) throws SQLException {
		prepareQueryForAll();
		return super.query(connectionSource, this.preparedQueryForAll, objectCache);
	}
}
