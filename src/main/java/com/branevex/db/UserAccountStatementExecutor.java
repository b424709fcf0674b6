/*
 * Routes the whole-table reads, meaning queryForAll, iteration and the select-star row mapper,
 * through a freshly prepared UserAccountQueryBuilder so the account view filter applies to them.
 * UserAccountDao installs it from initializeStatementExecutor. Each of these calls prepares the
 * query again, so changes to AccountFilter show up on the next read.
 */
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
import com.branevex.db.model.UserAccount;

import java.sql.SQLException;
import java.util.List;

public class UserAccountStatementExecutor extends BraneVexStatementExecutor<UserAccount, String> {

	private final TableInfo<UserAccount, String> tableInfo;
	private final Dao<UserAccount, String> dao;
	private final DatabaseType databaseType;

	/**
	 * Rebuilt by every public method below and not reused between calls.
	 */
	private PreparedQuery<UserAccount> preparedQueryForAll;

	public UserAccountStatementExecutor(DatabaseType databaseType,
			TableInfo<UserAccount, String> tableInfo,
			Dao<UserAccount, String> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.databaseType = databaseType;
		this.tableInfo = tableInfo;
		this.dao = dao;
		// applyViewFilter is inherited from BraneVexStatementExecutor; it is set here so
		// prepareQueryForAll builds the matching builder.
		this.applyViewFilter = applyViewFilter;
	}

	private void prepareQueryForAll() throws SQLException {
		preparedQueryForAll = new UserAccountQueryBuilder(
				databaseType, tableInfo, dao, applyViewFilter).prepare();
	}

	@Override
	public SelectIterator<UserAccount, String> buildIterator(BaseDaoImpl<UserAccount, String> accountDao, ConnectionSource connectionSource,
			int resultFlags, ObjectCache objectCache) throws SQLException {
		prepareQueryForAll();
		// Passes the filtered query to the base buildIterator overload, so iterating over the
		// table skips excluded accounts.
		return buildIterator(accountDao, connectionSource, preparedQueryForAll, objectCache, resultFlags);
	}

	@Override
	public GenericRowMapper<UserAccount> getSelectStarRowMapper() throws SQLException {
		prepareQueryForAll();
		// The prepared query also maps rows, so select-star mapping follows the filtered query.
		return preparedQueryForAll;
	}

	@Override
	public List<UserAccount> queryForAll(ConnectionSource connectionSource,
			ObjectCache objectCache) throws SQLException {
		prepareQueryForAll();
		// Returns only the rows the filter lets through, not every row in the table.
		return query(connectionSource, preparedQueryForAll, objectCache);
	}
}
