/*
 * Looks up UserAlert rows, keyed by Integer, by type, key, status and action_by_date. Each query
 * method builds its where clause, sorts by action_by_date newest first, and runs it through
 * statementExecutor with the objectCache field. Bill alerts are rows whose type is "bills", and
 * several methods restrict them to status values 1 and 5, adding 0 only within a date range.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserAlert;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class UserAlertDao extends BraneVexDaoImpl<UserAlert, Integer> {

	public UserAlertDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, UserAlert.class);
	}

	public UserAlertDao(ConnectionSource connectionSource,
						DatabaseTableConfig<UserAlert> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Never assigned in this class, so the queries below run with a null cache unless package code
	 * sets it.
	 */
	ObjectCache objectCache = null;

	/**
	 * Needs an exact match on key and action_by_date, and it returns the first row of the
	 * descending order or null when nothing matches.
	 */
	public UserAlert getAlert(String key, Date date) throws SQLException {
		QueryBuilder<UserAlert,Integer> queryBuilder = queryBuilder();
		Where where = queryBuilder.where();
		where.eq("key", key);
		where.and();
		where.eq("action_by_date", date);
		queryBuilder.orderBy("action_by_date", false);
		queryBuilder.prepare();
		List<UserAlert> billAlerts = statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
		if (billAlerts != null && billAlerts.size() > 0) return billAlerts.get(0);
		return null;
	}

	public List<UserAlert> getAlerts(String type, int status) throws SQLException {
		QueryBuilder<UserAlert, Integer> queryBuilder =  queryBuilder();
		Where where = queryBuilder.where();
		where.eq("type", type);
		// A status of -1 drops the status clause; for example, getAlerts("bills", -1) returns
		// every bills alert.
		if (status != -1) {
			where.and();
			where.eq("status", status);
		}
		queryBuilder.orderBy("action_by_date", false);
		queryBuilder.prepare();
		return statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
	}

	/**
	 * Matches type and any status in statusList.
	 */
	public List<UserAlert> getAlerts(String type, List<Integer> statusList) throws SQLException {
		QueryBuilder<UserAlert, Integer> queryBuilder =  queryBuilder();
		Where where = queryBuilder.where();
		where.eq("type", type);
		where.and();
		where.in("status", statusList);
		queryBuilder.orderBy("action_by_date", false);
		queryBuilder.prepare();
		return statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
	}

	/**
	 * Returns bill alerts whose key equals billAccountId.
	 */
	public List<UserAlert> getBills(String billAccountId) throws SQLException {
		QueryBuilder<UserAlert,Integer> queryBuilder = queryBuilder();
		Where where = queryBuilder.where();
		where.eq("type", "bills");
		where.and().eq("key", billAccountId);
		queryBuilder.orderBy("action_by_date", false);
		queryBuilder.prepare();
		return statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
	}

	public List<UserAlert> getBills(Date startDate, Date endDate) throws SQLException {
		QueryBuilder<UserAlert, Integer> queryBuilder =  queryBuilder();
		Where where = queryBuilder.where();
		// With both dates the filter is type 'bills' AND (status 1 OR status 5 OR (status 0 AND
		// action_by_date in range)), so status 1 and 5 rows match at any date. If either date is
		// null, the status 0 branch is dropped.
		if (startDate != null && endDate != null) {
			where.and(
					where.eq("type", "bills"),
					where.or(
							where.eq("status", 1),
							where.eq("status", 5),
							where.and(
									where.eq("status", 0),
									where.between("action_by_date", startDate, endDate)
							)
					)
			);
		} else {
			where.and(
					where.eq("type", "bills"),
					where.or(
							where.eq("status", 1),
							where.eq("status", 5)
					)
			);
		}

		queryBuilder.orderBy("action_by_date", false);
		queryBuilder.prepare();
		return statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
	}

	public List<UserAlert> getLatestBills(Date startDate, Date endDate, boolean activeBillsOnly) throws SQLException {
		QueryBuilder<UserAlert, Integer> queryBuilder =  queryBuilder();
		Where where = queryBuilder.where();
		// With activeBillsOnly the chain becomes (status 1 OR status 5) AND type = 'bills', and
		// the date range is ANDed on after it when both dates are given.
		if (activeBillsOnly) {
			where.or(
					where.eq("status", 1),
					where.eq("status", 5)
			);
			where.and();
		}
		where.eq("type", "bills");
		if (startDate != null && endDate != null) {
			where.and();
			where.between("action_by_date", startDate, endDate);
		}
		queryBuilder.orderBy("action_by_date", false);
		queryBuilder.prepare();
		return statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
	}
}
