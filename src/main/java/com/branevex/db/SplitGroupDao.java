/*
 * Reads and updates split groups, and both lookups treat rows with deleted set as gone. The
 * lookups log SQL errors and return null, while the phone-number update lets SQLException reach
 * the caller.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitGroup;

import java.sql.SQLException;
import java.util.List;

public class SplitGroupDao extends BraneVexDaoImpl<SplitGroup, String> {

	public static final String TAG = "SplitGroupDao";

	public SplitGroupDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, SplitGroup.class);
	}

	public SplitGroupDao(ConnectionSource connectionSource,
			DatabaseTableConfig<SplitGroup> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Returns every group not flagged deleted, or null if the query fails.
	 */
	public List<SplitGroup> getAllUndeletedGroups() {
		QueryBuilder<SplitGroup, String> queryBuilder = this.queryBuilder();
		try {
			queryBuilder.where().eq("deleted", false);
			PreparedQuery<SplitGroup> preparedQuery = queryBuilder.prepare();
			return query(preparedQuery);
		} catch (SQLException e) {
			Log.d(TAG, "Exception while doing getByGroupName", e);
			return null;
		}
	}

	/**
	 * Ignores deleted groups with the same name; it returns the first live match, or null if there
	 * is none.
	 */
	public SplitGroup getByGroupName(String groupName) {
		QueryBuilder<SplitGroup, String> queryBuilder = this.queryBuilder();
		try {
			queryBuilder.where().eq("group_name", groupName)
					.and().eq("deleted", false);
			PreparedQuery<SplitGroup> preparedQuery = queryBuilder.prepare();
			List<SplitGroup> list = query(preparedQuery);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.d(TAG, "Exception while doing getByGroupName", e);
		}
		return null;
	}

	/**
	 * Moves group ownership from the old number to the new one. The arguments go newph, then
	 * oldph, to fill the SET and WHERE placeholders in that order.
	 */
	public void updateNewPhoneNumber(String oldph, String newph) throws SQLException {
		String sql = "update split_group set created_by=? where created_by=?";
		executeRaw(sql, newph, oldph);
	}
}
