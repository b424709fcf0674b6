/*
 * Reads and updates split transaction rows, most often joined to split_transaction_data so they
 * can be filtered or ordered by the shared transaction date. Raw SQL queries read twelve columns
 * in a fixed order and copy them by position into new SplitTransaction objects. Query-builder
 * lookups fetch rows by group id or data id. Aggregate queries return the earliest or latest date,
 * or a summed amount, for a payer and payee. resendInvite and updateNewPhoneNumber change stored
 * rows. Most methods log an SQLException and return null, 0 or -1 instead of throwing it.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitTransaction;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO keyed by the String split_transaction_id, which is why queryForId below takes a String.
 */
public class SplitTransactionDao extends BraneVexDaoImpl<SplitTransaction, String> {

    public static final String TAG = "SplitTransactionDao";

    public SplitTransactionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SplitTransaction.class);
    }

    public SplitTransactionDao(ConnectionSource connectionSource,
            DatabaseTableConfig<SplitTransaction> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public List<SplitTransaction> getByBeginAndEndDate(Date from, Date to) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        // The twelve columns are listed in the order the parsing loop reads them by index. The
        // bounds are epoch milliseconds from Date.getTime() written into the SQL text, and BETWEEN
        // includes both ends: from=1000 and to=2000 match dates 1000 and 2000.
        String query = "select " +
        "st.paid_by_group_member_id, st.paid_by_group_member_phone_number, st.split_group_id," +
        "st.split_group_member_id,\n            " +
        "st.split_group_member_phone_number,st.split_transaction_data_id, st.split_transaction_id,\n            " +
        "st.synced, st.date_created, st.date_modified, st.paid_on, st.split_amount" +
        " from split_transaction st, split_transaction_data std where " +
        " st.split_transaction_data_id=std.split_transaction_data_id and std.transaction_date between " +
        from.getTime() + " and " + to.getTime();

        try {
            // One DataType for each selected column, in the same order. synced is read as STRING,
            // the three dates as LONG and the amount as DOUBLE, which is what the casts in the
            // loop rely on.
            GenericRawResults<Object[]> results = queryRaw(query, new DataType[]{DataType.STRING,
                    DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
                    DataType.STRING, DataType.STRING, DataType.LONG, DataType.LONG, DataType.LONG,
                    DataType.DOUBLE});
            List<SplitTransaction> list = new ArrayList<SplitTransaction>();

            if (results == null) {
                return null;
            }

            for (Object[] data : results.getResults()) {
                // Each row is parsed in its own try. A null column makes toString or the cast
                // throw, so only that row is logged and dropped, and the other rows are still
                // returned.
                try {
                SplitTransaction row = new SplitTransaction();
                row.setPaidByGroupMemberId(data[0].toString());
                row.setPaidByGroupMemberPhoneNumber(data[1].toString());
                row.setSplitGroupId(data[2].toString());
                row.setSplitGroupMemberId(data[3].toString());
                row.setSplitGroupMemberPhoneNumber(data[4].toString());
                row.setSplitTransactionDataId(data[5].toString());
                row.setSplitTransactionId(data[6].toString());
                // synced comes back as text, so only the exact string "1" counts as true.
                row.setSynced(data[7].equals("1"));
                row.setDateCreated((Long) data[8]);
                row.setDateModified((Long) data[9]);
                row.setPaidOn((Long) data[10]);
                row.setSplitAmount((Double) data[11]);
                list.add(row);
                } catch (Exception ex) {
                    Log.e(TAG, "Ignoring SplitTransaction data for inconsistent state");
                }
            }
            // The list may be empty. Null is returned only for a null result set or an
            // SQLException.
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<SplitTransaction> getByPayerAndPayee(String payer, String payee, Date from, Date to) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        // Skips deleted rows and matches the pair in either direction: the payee owes the payer,
        // or the payer owes the payee.
        String query = "select " +
        "st.paid_by_group_member_id, st.paid_by_group_member_phone_number, st.split_group_id," +
        "st.split_group_member_id, st.split_group_member_phone_number, " +
        "st.split_transaction_data_id, st.split_transaction_id, st.synced, " +
        "st.date_created, st.date_modified, st.paid_on, st.split_amount" +
        " from split_transaction st, split_transaction_data std where " +
        " st.deleted=0 and " +
        "((st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?) or " +
        "(st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?))" +
        " and st.split_transaction_data_id=std.split_transaction_data_id";

        // The date range and the newest-first ordering are added only when both bounds are
        // non-null. Otherwise every date matches and no order is requested.
        if (from != null && to != null) {
            query += " and std.transaction_date between " + from.getTime() + " and "
                            + to.getTime() + " order by std.transaction_date DESC";
        }

        try {
            // The arguments fill the four placeholders in order. For payer A and payee B they
            // match (member=B and paid_by=A) or (member=A and paid_by=B).
            GenericRawResults<Object[]> results = queryRaw(query, new DataType[]{DataType.STRING,
                    DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
                    DataType.STRING, DataType.STRING, DataType.LONG, DataType.LONG, DataType.LONG,
                    DataType.DOUBLE}, payee, payer, payer, payee);
            List<SplitTransaction> list = new ArrayList<SplitTransaction>();

            if (results == null) {
                return null;
            }

            for (Object[] data : results.getResults()) {
                try {
                    SplitTransaction row = new SplitTransaction();
                    row.setPaidByGroupMemberId(data[0].toString());
                    row.setPaidByGroupMemberPhoneNumber(data[1].toString());
                    row.setSplitGroupId(data[2].toString());
                    row.setSplitGroupMemberId(data[3].toString());
                    row.setSplitGroupMemberPhoneNumber(data[4].toString());
                    row.setSplitTransactionDataId(data[5].toString());
                    row.setSplitTransactionId(data[6].toString());
                    row.setSynced(data[7].equals("1"));
                    row.setDateCreated((Long) data[8]);
                    row.setDateModified((Long) data[9]);
                    row.setPaidOn((Long) data[10]);
                    row.setSplitAmount((Double) data[11]);
                    list.add(row);
                } catch (Exception ex) {
                    Log.e(TAG, "Ignoring SplitTransaction data for inconsistent state");
                }
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact match on the group id, with no filter on deleted. Returns null after an SQLException,
     * otherwise a list that may be empty.
     */
    public List<SplitTransaction> getBySplitGroupId(String splitGroupId) {
        QueryBuilder<SplitTransaction, String> queryBuilder = queryBuilder();
        Where<SplitTransaction, String> where;
        List<SplitTransaction> results = null;

        try {
            where = queryBuilder.where();
            where.eq("split_group_id", splitGroupId);
            results = query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getBySplitGroupId", e);
        }
        return results;
    }

    /**
     * Exact match on the data id, with no filter on deleted. Returns null after an SQLException.
     */
    public List<SplitTransaction> getBySplitTransactionDataId(String splitTranactionDataId) {
        QueryBuilder<SplitTransaction, String> queryBuilder = queryBuilder();
        Where<SplitTransaction, String> where;
        List<SplitTransaction> results = null;

        try {
            where = queryBuilder.where();
            where.eq("split_transaction_data_id", splitTranactionDataId);
            results = query(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByUserTransactionId", e);
        }
        return results;
    }

    /**
     * Returns the first row that matches both the data id and the member phone number, or null if
     * none matches or the query fails.
     */
    public SplitTransaction getBySplitTransactionDataIdAndPhoneNumber(String splitTranactionDataId,
            String phoneNumber) {
        QueryBuilder<SplitTransaction, String> queryBuilder = queryBuilder();
        Where<SplitTransaction, String> where;
        SplitTransaction result = null;

        try {
            where = queryBuilder.where();
            where.eq("split_transaction_data_id", splitTranactionDataId)
                            .and()
                            .eq("split_group_member_phone_number", phoneNumber);
            result = queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByUserTransactionId", e);
        }
        return result;
    }

    /**
     * Uses the same two-way pair match as getByPayerAndPayee. MIN over no rows gives one row
     * holding NULL, and that case returns 0. A value that cannot be parsed, or an SQLException,
     * returns -1.
     */
    public long getEarliestTxnDateByPayerAndPayee(String payer, String payee) {
        // get all transactions across all groups for payer/payee
        String query = "select min(std.transaction_date) " +
        "from split_transaction st, split_transaction_data std where " +
        " st.deleted=0 and " +
        " ((st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?) or " +
        " (st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?))" +
        " and st.split_transaction_data_id=std.split_transaction_data_id";
        try {
            // An aggregate without GROUP BY yields exactly one row, so the first result holds the
            // answer.
            String[] output = queryRaw(query, payee, payer, payer, payee).getFirstResult();

            String earliestDate = output[0];
            if (null == earliestDate) {
                return 0;
            }
            try {
                return Long.parseLong(earliestDate);
            } catch (Exception ex) {
                Log.e("dao", "error parsing long field", ex);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Mirror of getEarliestTxnDateByPayerAndPayee using MAX: 0 when no rows match, -1 on a parse
     * error or an SQLException.
     */
    public long getLatestTxnDateByPayerAndPayee(String payer, String payee) {
        // get all transactions across all groups for payer/payee
        String query = "select max(std.transaction_date) " +
        "from split_transaction st, split_transaction_data std where " +
        " st.deleted=0 and " +
        " ((st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?) or " +
        " (st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?))" +
        " and st.split_transaction_data_id=std.split_transaction_data_id";
        try {
            String[] output = queryRaw(query, payee, payer, payer, payee).getFirstResult();

            String latestDate = output[0];
            if (null == latestDate) {
                return 0;
            }
            try {
                return Long.parseLong(latestDate);
            } catch (Exception ex) {
                Log.e("dao", "error parsing long field", ex);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Counts one direction only: amounts the payer paid where the payee is the member, skipping
     * deleted rows. For the reverse direction, call it with the arguments swapped. Rows of 10 and
     * 5.5 give 15.5. With no rows, SUM is NULL and the method returns 0.
     */
    public double getPayerAmount(String payer, String payee) {
        String query = "select sum(st.split_amount) from split_transaction st  where " +
                        "st.paid_by_group_member_phone_number=?" +
                        " and st.split_group_member_phone_number=?" +
                        " and st.deleted=0";

        try {
            GenericRawResults<Object[]> results = queryRaw(query, new DataType[]{DataType.DOUBLE},
                    payer, payee);
            List<SplitTransaction> list = new ArrayList<SplitTransaction>();

            if (results == null) {
                return 0;
            }

            // The aggregate returns a single row, so the loop returns during its first pass.
            for (Object[] data : results.getResults()) {
                return data[0] == null ? 0d : (Double) data[0];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finds the most recent non-deleted transaction, by transaction_date, in which the payee is
     * the member and the payer paid. It reloads that row by id, clears its synced flag and saves
     * it. With no match, nothing is changed.
     */
    public void resendInvite(String payer, String payee) {
        // get all transactions across all groups for payer/payee
        String query = "select st.split_transaction_id " +
        "from split_transaction st, split_transaction_data std where " +
        " st.deleted=0  and " +
        "st.split_group_member_phone_number=? and st.paid_by_group_member_phone_number=?"
                        + "   and st.split_transaction_data_id=std.split_transaction_data_id" +
                        " order by std.transaction_date desc ";
        String stId = null;
        try {
            List<String[]> result = queryRaw(query, payee, payer).getResults();

            if (result == null || result.size() <= 0) {
                return;
            }

            String[] data = result.get(0);
            if (data == null || data.length <= 0) {
                return;
            }

            stId = data[0];
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        // The reload and update sit outside the try and run only when an id was found. Any
        // exception from the query leaves stId null, so nothing is updated.
        if (stId != null) {
            SplitTransaction st = queryForId(stId);
            if (st != null) {
                st.setSynced(false);
                update(st);
            }
        }
    }

    /**
     * Each phone column is rewritten by its own statement. A row whose paid_by and member numbers
     * both equal oldNumber has both replaced.
     */
    public void updateNewPhoneNumber(String oldNumber, String newNumber) {
        // update paid_by fields
        String sql = "update split_transaction set paid_by_group_member_phone_number=?"
                        + " where paid_by_group_member_phone_number=?";
        executeRaw(sql, newNumber, oldNumber);
        // update split_group_member_phone_number fields
        sql = "update split_transaction set split_group_member_phone_number=?"
                        + " where split_group_member_phone_number=?";
        executeRaw(sql, newNumber, oldNumber);
    }
}
