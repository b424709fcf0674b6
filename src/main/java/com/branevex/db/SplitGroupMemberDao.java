/*
 * Reads and updates the members of split groups, found by group id and phone number. The lookups
 * log SQL errors at debug level and return null. The raw update methods act on every matching row
 * in the table, across all groups, and pass SQLException to the caller.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitGroupMember;

import java.sql.SQLException;
import java.util.List;

public class SplitGroupMemberDao extends BraneVexDaoImpl<SplitGroupMember, String> {

	public static final String TAG = "SplitGroupMemberDao";

	public SplitGroupMemberDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, SplitGroupMember.class);
	}

	public SplitGroupMemberDao(ConnectionSource connectionSource,
			DatabaseTableConfig<SplitGroupMember> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Unlike getBySplitGroupId, this does not filter on deleted, so it can return a deleted
	 * member; the first match wins, or null if there is none.
	 */
	public SplitGroupMember getByGroupIdAndPhoneNumber(String groupId, String phoneNumber) {
		QueryBuilder<SplitGroupMember, String> queryBuilder = this.queryBuilder();
		try {
			queryBuilder.where()
					.eq("split_group_id", groupId)
					.and()
					.eq("phone_number", phoneNumber);
			PreparedQuery<SplitGroupMember> preparedQuery = queryBuilder
					.prepare();
			List<SplitGroupMember> list = query(preparedQuery);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.d(TAG, "Exception while doing getBySplitGroupId", e);
		}
		return null;
	}
	
	/**
	 * Lists the group's members not flagged deleted, or returns null on a query error.
	 */
	public List<SplitGroupMember> getBySplitGroupId(String splitGroupId) {
		QueryBuilder<SplitGroupMember, String> queryBuilder = this.queryBuilder();
		try {
			queryBuilder.where()
					.eq("split_group_id", splitGroupId)
					.and()
					.eq("deleted", false);
			
			return query(queryBuilder.prepare());
		} catch (SQLException e) {
			Log.d(TAG, "Exception while doing getBySplitGroupId", e);
			return null;
		}
	}

	/**
	 * Renames the member in every group where that phone number appears.
	 */
	public void updateAllSGMWithNewNameForPhone(String ph, String newname) throws SQLException {
		String sql = "update split_group_member set name=? where phone_number=?";
		executeRaw(sql, newname, ph);
	}
	
	public void updateNewPhoneNumber(String oldph, String newph) throws SQLException {
		// Reassigns who added members first, then the members' own phone numbers; each runs as a
		// separate statement, with the new number placed before the old one.
		String sql = "update split_group_member set added_by=? where added_by=?";
		executeRaw(sql, newph, oldph);
		sql = "update split_group_member set phone_number=? where phone_number=?";
		executeRaw(sql, newph, oldph);
		sql = "update split_group_member set phone_number=? where phone_number=?";
		executeRaw(sql, newph, oldph);
	}
}
