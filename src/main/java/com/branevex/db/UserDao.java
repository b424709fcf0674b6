/*
 * Data access for User rows keyed by a String id. The create, update and createOrUpdate overrides
 * pass straight to the superclass without changing the row, and getUser does no lookup.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.User;

import java.sql.SQLException;

public class UserDao extends BraneVexDaoImpl<User, String> {
	ObjectCache objectCache = null;

	public UserDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, User.class);
	}

	public UserDao(ConnectionSource connectionSource, DatabaseTableConfig<User> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Always returns null without querying, so callers must handle null.
	 */
	public User getUser() {
		return null;
	}

	@Override
	public int create(User data) {
		return super.create(data);
	}

	@Override
	public int update(User data) {
		return super.update(data);
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(User data) {
		return super.createOrUpdate(data);
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(User data, boolean partialUpdate) {
		return super.createOrUpdate(data, partialUpdate);
	}
}
