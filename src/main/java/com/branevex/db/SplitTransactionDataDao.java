/*
 * Queries split_transaction_data rows, the per-transaction records that carry the group id,
 * transaction_date and deleted flag. Builder queries return non-deleted rows for a group,
 * optionally within a date range. Raw aggregate queries return a count, or the earliest or latest
 * date, for a group or for a member phone number. These aggregate methods pass SQLException to the
 * caller and return -1 when there is no value.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitTransactionData;

import java.sql.SQLException;
import java.util.List;

public class SplitTransactionDataDao extends BraneVexDaoImpl<SplitTransactionData, String> {

    public static final String TAG = "SplitTransactionDataDao";

    public SplitTransactionDataDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SplitTransactionData.class);
    }

    public SplitTransactionDataDao(ConnectionSource connectionSource,
                    DatabaseTableConfig<SplitTransactionData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Only non-deleted rows for the group are returned. The result is null after an SQLException.
     */
    public List<SplitTransactionData> getByGroupId(String groupId) {
        QueryBuilder<SplitTransactionData, String> queryBuilder = queryBuilder();
        Where<SplitTransactionData, String> where;
        List<SplitTransactionData> results = null;

        try {
            where = queryBuilder.where();
            where.eq("split_group_id", groupId)
                            .and()
                            .eq("deleted", false);
            results = query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByGroupId", e);
        }
        return results;
    }

    /**
     * The BETWEEN bounds are inclusive. orderBy with false sorts the results newest first.
     */
    public List<SplitTransactionData> getByGroupIdAndBegAndEndDate(String groupId,
                    long beginDate, long endDate) {
        QueryBuilder<SplitTransactionData, String> queryBuilder = queryBuilder();
        Where<SplitTransactionData, String> where;
        List<SplitTransactionData> results = null;

        try {
            where = queryBuilder.where();
            where.eq("split_group_id", groupId)
                            .and()
                            .eq("deleted", false)
                            .and()
                            .between("transaction_date", beginDate, endDate);
            queryBuilder.orderBy("transaction_date", false);
            results = query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByUserTransactionId", e);
        }
        return results;
    }

    /**
     * Counts non-deleted rows for the group. The range applies only when both bounds are above
     * zero: fromDate=0 counts every date. Returns -1 when no row comes back.
     */
    public int getCountOfTransactionsBetweenDates(String groupId, long fromDate, long toDate)
                    throws SQLException {
        String query = "select count(*) from split_transaction_data where deleted=0 and split_group_id=? ";
        GenericRawResults<Object[]> results = null;
        if (fromDate > 0 && toDate > 0) {
            query += "and transaction_date >= ? " + " and transaction_date <= ?";
            // The bounds are bound as decimal strings built by concatenating with an empty string.
            results = queryRaw(query, new DataType[]{DataType.STRING, DataType.BIG_INTEGER,
                            DataType.BIG_INTEGER}, groupId, fromDate + "", toDate + "");
        } else {
            results = queryRaw(query, new DataType[]{DataType.STRING}, groupId);
        }
        if (results == null) {
            return -1;
        }
        List<Object[]> list = results.getResults();
        if (null == list || list.size() <= 0) {
            return -1;
        }
        Object[] strs = list.get(0);
        if (null == strs || strs.length <= 0 || null == strs[0]) {
            return -1;
        }
        // The count is read from the string form of the first column.
        return Integer.parseInt(strs[0].toString());
    }

    /**
     * MIN over no non-deleted rows is NULL, which returns -1. An SQLException is passed to the
     * caller.
     */
    public long getEarliestTransactionDateByGroupId(String groupId) throws SQLException {
        String query = "select min(transaction_date) from split_transaction_data"
                        + " where split_group_id=? and deleted=0";
        GenericRawResults<String[]> results = null;
        results = queryRaw(query, groupId);
        if (results == null) {
            return -1;
        }
        List<String[]> list = results.getResults();
        if (null == list || list.size() <= 0) {
            return -1;
        }
        String[] result = list.get(0);
        if (result == null || result.length <= 0 || null == result[0]) {
            return -1;
        }
        return Long.parseLong(result[0]);
    }

    /**
     * Unlike the group version, deleted is not checked. The dates come from every data row
     * referenced by a split_transaction row with this member number. A NULL minimum makes
     * parseLong throw, which returns -1.
     */
    public long getEarliestTransactionDateByPhoneNumber(String phoneNumber) throws SQLException {
        String query = "select min(transaction_date) from split_transaction_data"
                        + " where split_transaction_data_id in "
                        + "(select distinct split_transaction_data_id"
                        + " from split_transaction where split_group_member_phone_number=?)";
        GenericRawResults<String[]> results = null;
        results = queryRaw(query, phoneNumber);
        if (results == null) {
            return -1;
        }
        List<String[]> list = results.getResults();
        if (null == list || list.size() <= 0) {
            return -1;
        }
        String[] result = list.get(0);
        try {
            return Long.parseLong(result[0]);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * date stays -1 unless a non-null maximum is found. The value is logged before it is returned.
     */
    public long getLatestTransactionDateByGroupId(String groupId) throws SQLException {
        String query = "select max(transaction_date) from split_transaction_data"
                        + " where split_group_id=? and deleted=0";
        GenericRawResults<String[]> results = null;
        long date = -1;
        results = queryRaw(query, groupId);
        if (results != null) {
            List<String[]> list = results.getResults();
            if (null != list && list.size() > 0) {
                String[] result = list.get(0);
                if (result != null && result.length > 0 && null != result[0]) {
                    date = Long.parseLong(result[0]);
                }
            }
        }
        Log.d(TAG, "getLatestTransactionDateByGroupId Returning:" + date);
        return date;
    }

    /**
     * Mirror of getEarliestTransactionDateByPhoneNumber using MAX, also returning -1 when the
     * value is NULL or cannot be parsed.
     */
    public long getLatestTransactionDateByPhoneNumber(String phoneNumber) throws SQLException {
        String query = "select max(transaction_date) from split_transaction_data"
                        + " where split_transaction_data_id in "
                        + "(select distinct split_transaction_data_id"
                        + " from split_transaction where split_group_member_phone_number=?)";
        GenericRawResults<String[]> results = null;
        results = queryRaw(query, phoneNumber);
        if (results == null) {
            return -1;
        }
        List<String[]> list = results.getResults();
        if (null == list || list.size() <= 0) {
            return -1;
        }
        String[] result = list.get(0);
        try {
            return Long.parseLong(result[0]);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Rewrites only the paid_by column of this table. The phone columns of split_transaction are
     * rewritten by SplitTransactionDao.updateNewPhoneNumber.
     */
    public void updateNewPhoneNumber(String oldNumber, String newNumber) {
        // update paid_by fields
        String sql = "update split_transaction_data set paid_by=? where paid_by=?";
        executeRaw(sql, newNumber, oldNumber);
    }
}
