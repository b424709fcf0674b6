/*
 * Reads and changes UserBill rows, keyed by Integer, that belong to a biller through
 * user_biller_id. It covers deletes that can keep chosen billers, date-range and per-biller
 * queries sorted by due_date newest first, a raw SQL total of this month's amounts joined with
 * user_biller, and an update of bill_account_id for one biller. Results come from the inherited
 * query, queryForFirst and queryRaw.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserBill;
import com.branevex.utils.DateUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class UserBillDao extends BraneVexDaoImpl<UserBill, Integer> {

	public UserBillDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserBill.class);
	}

	public UserBillDao(ConnectionSource connectionSource,
					   DatabaseTableConfig<UserBill> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public int deleteAllUserBills() throws SQLException {
		DeleteBuilder<UserBill, Integer> deleteBuilder = deleteBuilder();
		// With no where clause, this deletes every row and returns the count.
		return deleteBuilder.delete();
	}

	public int deleteUserBills(List<Integer> retainUserBillsList) throws SQLException {
		DeleteBuilder<UserBill, Integer> deleteBuilder = deleteBuilder();
		// A null or empty list adds no where clause, so every bill is deleted. Example: [3, 7]
		// deletes the bills whose user_biller_id is neither 3 nor 7.
		if (retainUserBillsList != null && retainUserBillsList.size() > 0) {
			deleteBuilder.where().notIn("user_biller_id", retainUserBillsList);
		}
		return deleteBuilder.delete();
	}

	/**
	 * Returns the total amount due this month on personal bills
	 */
	public double getAmountDueThisMonth() throws SQLException, IOException {
		Date startDate = DateUtils.startOfMonth(null);
		Date endDate = DateUtils.endOfMonth(null);

		double totalAmountDue = 0;
		GenericRawResults<String[]> genericRawResults = null;
		try {
			// Sums total_amount for bills due within the month bounds with status 1 or 5, joined
			// to billers labelled personal whose biller_type_id is not 1. The bounds go in as
			// Timestamp.toString text.
			String query = "select sum(total_amount) from user_bill" +
					" a join user_biller b on a.user_biller_id" +
					" = b.id where due_date between '" +
					new Timestamp(startDate.getTime()).toString() + "' and '" +
					new Timestamp(endDate.getTime()).toString() + "'" +
					" and status in (" +
					1 + ", " +
					5 + ")" +
					" and b.biller_type_id != " + 1 +
					" and b.system_label = '" + "personal" + "' " ;

			Log.e("dao", "query: " + query);
			genericRawResults = queryRaw(query);
			// SUM gives one row; when no bills match, its value is NULL and the total stays 0.
			String[] firstResult = genericRawResults.getFirstResult();
			String result = firstResult[0];
			if (result != null) {
				try {
					totalAmountDue = Double.parseDouble(result);
				} catch (Exception e) {
					// A value that cannot be parsed is logged and counts as 0.
					Log.e("dao", "error parsing double field", e);
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			// Closes the raw results on both success and exception.
			if (genericRawResults != null)
				genericRawResults.close();
		}
		return totalAmountDue;
	}

	public List<UserBill> getBills(Date startDate, Date endDate, int barcodeId) throws SQLException {
		QueryBuilder<UserBill, Integer> queryBuilder =  queryBuilder();
		// With no dates and no positive barcodeId, no where clause is built and every bill is
		// returned.
		if (startDate != null || endDate != null || barcodeId > 0) {
			Where where = queryBuilder.where();
			if (startDate != null && endDate != null) {
				where.between("due_date", startDate, endDate);
			} else if (startDate != null) {
				where.ge("due_date", startDate);
			} else if (endDate != null) {
				where.le("due_date", endDate);
			}

			if (barcodeId > 0) {
				// and() is added only when a date clause exists. Example: startDate only and
				// barcodeId 4 gives due_date >= start AND user_biller_id = 4.
				if (startDate != null || endDate != null) {
					where.and();
				}
				where.eq("user_biller_id", barcodeId);
			}
		}
		queryBuilder.orderBy("due_date", false);
		PreparedQuery<UserBill> preparedQuery = queryBuilder.prepare();
		return query(preparedQuery);
	}

	public long getBillsCount(Date startDate, Date endDate) throws SQLException {
		// Returns 0 without querying when both dates are null, instead of counting all bills.
		if (startDate != null || endDate != null) {
			QueryBuilder<UserBill, Integer> queryBuilder =  queryBuilder();
			Where where = queryBuilder.where();
			if (startDate != null && endDate != null) {
				where.between("due_date", startDate, endDate);
			} else if (startDate != null) {
				where.ge("due_date", startDate);
			} else if (endDate != null) {
				where.le("due_date", endDate);
			}
			return queryBuilder.countOf();
		}
		return 0;
	}

	/**
	 * Returns all bills of one biller, newest due date first.
	 */
	public List<UserBill> getBillsForBiller(int userBillerId) throws SQLException {
		QueryBuilder<UserBill, Integer> queryBuilder = queryBuilder();
		queryBuilder.where().eq("user_biller_id", userBillerId);
		queryBuilder.orderBy("due_date", false);
		return query(queryBuilder.prepare());
	}
	public UserBill getLatestBill(int barcodeId) throws SQLException {
		QueryBuilder<UserBill, Integer> queryBuilder =  queryBuilder();
		Where where = queryBuilder.where();
		where.eq("user_biller_id", barcodeId);
		queryBuilder.orderBy("due_date", false);
		// Limiting to one row after a descending sort makes queryForFirst return the bill with the
		// latest due_date, or null if the biller has none.
		queryBuilder.limit(1l);
		PreparedQuery<UserBill> preparedQuery = queryBuilder.prepare();
		return queryForFirst(preparedQuery);
	}

	public UserBill getLatestDueBill(int barcodeId, Date startDate, Date endDate) throws SQLException {
		QueryBuilder<UserBill, Integer> queryBuilder =  queryBuilder();
		Where where = queryBuilder.where();
		where.and(
				where.eq("user_biller_id", barcodeId),
				where.or(
						where.eq("status", 1),
						where.eq("status", 5)
				)
		);
		// The due_date range is added only when both dates are given; otherwise any due date with
		// status 1 or 5 matches.
		if (startDate != null && endDate != null) {
			where.and();
			where.between("due_date", startDate, endDate);
		}
		queryBuilder.orderBy("due_date", false);
		queryBuilder.limit(1l);
		PreparedQuery<UserBill> preparedQuery = queryBuilder.prepare();
		return queryForFirst(preparedQuery);
	}

	public int updateBillerAccountId(int userBillerId, String billerAccountId) throws SQLException {
		UpdateBuilder<UserBill, Integer> updateBuilder = this.updateBuilder();
		Where where = updateBuilder.where();
		where.eq("user_biller_id", userBillerId);
		updateBuilder.updateColumnValue("bill_account_id", billerAccountId);
		// Updates every bill of the biller and returns the number of rows changed.
		return updateBuilder.update();
	}
}
