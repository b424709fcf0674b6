/*
 * Stores and queries user biller rows through ORMLite, keyed by an Integer id. Every create path
 * first passes the row through hideIfNeeded, which can mark the row inactive when AppConfig
 * restricts billers and then invalidates AccountFilter. The constructors that take applyViewFilter
 * swap in a UserBillerStatementExecutor, whose select-all queries leave out the rows that
 * AccountFilter hides. The other methods are bulk updates, deletes and lookups by the account,
 * biller or key columns. The updates that change account links also set synced to false, so the
 * row is marked as not yet synced.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.filter.AccountFilter;
import com.branevex.db.model.UserBiller;
import com.branevex.config.AppConfig;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class UserBillerDao extends BraneVexDaoImpl<UserBiller, Integer> {
    public UserBillerDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserBiller.class);
    }

    public UserBillerDao(ConnectionSource connectionSource, DatabaseTableConfig<UserBiller> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public UserBillerDao(ConnectionSource connectionSource, DatabaseTableConfig<UserBiller> tableConfig, boolean applyViewFilter) throws SQLException {
        super(connectionSource, tableConfig, applyViewFilter );
        // Only the two applyViewFilter constructors reach this; the other two keep the executor
        // the superclass builds.
        initializeStatementExecutor();
    }

    public UserBillerDao(ConnectionSource connectionSource, boolean applyViewFilter) throws SQLException {
        super(connectionSource, UserBiller.class, applyViewFilter );
        initializeStatementExecutor();
    }

    public void initializeStatementExecutor() throws SQLException {
        // super.initialize() runs first so statementExecutor, databaseType and tableInfo are set
        // up; the custom executor then replaces the default one, and only when one exists.
        super.initialize();

        if(statementExecutor != null) {
            statementExecutor = new UserBillerStatementExecutor(databaseType, tableInfo,
                    this, applyViewFilter);
        }
    }

    @Override
    public int create(UserBiller data) {
        // update is not overridden, so hideIfNeeded runs on inserts and createOrUpdate but not on
        // a plain update.
        return super.create(hideIfNeeded(data));
    }

    @Override
    public UserBiller createIfNotExists(UserBiller data) {
        return super.createIfNotExists(hideIfNeeded(data));
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(UserBiller data) {
        return super.createOrUpdate(hideIfNeeded(data));
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(UserBiller data, boolean partialUpdate) {
        return super.createOrUpdate(hideIfNeeded(data), partialUpdate);
    }

    public int deleteAllUserBillers() throws SQLException {
        DeleteBuilder<UserBiller, Integer> deleteBuilder = deleteBuilder();
        // Rows flagged user_created are kept; every other row is removed, and the number of
        // deleted rows is returned.
        deleteBuilder.where().ne("user_created", true);
        return deleteBuilder.delete();
    }

    public int updateUserBillerLabel(String accountId, String accountLabel) throws SQLException {
        UpdateBuilder<UserBiller, Integer> builder = updateBuilder();
        // The label is stored lowercased and synced is reset to false; a null accountLabel throws
        // NullPointerException here, before any query runs.
        builder.updateColumnValue("system_label", accountLabel.toLowerCase());
        builder.updateColumnValue("synced", false);
        builder.where().eq("account_id", accountId );

        return builder.update();
    }
    
    public int delinkUserBillerForAccountId(String accountId) throws SQLException {
        int count = 0;
        // A null or empty accountId returns 0 without running an update.
        if(StringUtils.isNotEmpty(accountId)) {
            UpdateBuilder<UserBiller, Integer> builder = updateBuilder();
            builder.where().eq("account_id", accountId );
            builder.updateColumnValue("synced", false);
            builder.updateColumnValue("account_id", null);
            count = builder.update();
        }
        return count;
    }

    public UserBiller getUserBillerByAccountId(String accountId) throws SQLException {
        // Several rows may share an account id; only the first one returned is used, and null
        // means none matched.
        List<UserBiller> userBillers = queryForEq("account_id", accountId);
        if(userBillers!= null && userBillers.size() > 0){
            return userBillers.get(0);
        }
        
        return null;
    }

    public int updateAccountIdForUserBiller(String accountId, String newAccountId) throws SQLException {
        UpdateBuilder<UserBiller, Integer> builder = updateBuilder();
        // Moves every row linked to accountId onto newAccountId and marks each of them unsynced;
        // returns how many rows changed.
        builder.where().eq("account_id", accountId );
        builder.updateColumnValue("account_id", newAccountId);
        builder.updateColumnValue("synced", false);

        return builder.update();
    }
    
    
    public List<UserBiller> getUserBillerByBillerId(String billerId) throws SQLException {
        QueryBuilder<UserBiller, Integer> queryBuilder = queryBuilder();

        // With a null or empty billerId no where clause is added, so every row is returned.
        if(StringUtils.isNotEmpty(billerId)) {
            Where<UserBiller, Integer> where = queryBuilder.where();
            where.eq("biller_id", billerId);
        }
        PreparedQuery<UserBiller> query = queryBuilder.prepare();
        List<UserBiller> userBillers = this.query(query);
        return userBillers;
    }

    public List<UserBiller> getUserBillerByKey(String key) throws SQLException {
        // Unlike the biller id lookup, an empty key returns null rather than all rows.
        if(StringUtils.isNotEmpty(key)){
        	QueryBuilder<UserBiller, Integer> queryBuilder = queryBuilder();
        	Where<UserBiller, Integer> where = queryBuilder.where();
        	where.eq("biller_key", key);
            PreparedQuery<UserBiller> query = queryBuilder.prepare();
            List<UserBiller> userBillers = this.query(query);
            return userBillers;
        }
        return null;
    }

    public UserBiller hideIfNeeded(UserBiller data) {
        // Billers missing from the configured biller list are deactivated
        if(AppConfig.billerFilterEnabled && StringUtils.isNotEmpty(AppConfig.allowedBillerIds)) {
            // Example: with the filter enabled and a row whose billerId is empty or not contained
            // in allowedBillerIds, the row becomes inactive before it is written; the argument
            // object itself is changed and then returned.
            if(StringUtils.isEmpty(data.getBillerId()) || !AppConfig.allowedBillerIds.contains(data.getBillerId())) {
                data.setActive(false);
                // Runs once for each deactivated row, not once per batch.
                AccountFilter.invalidate();
            }
        }
        return data;
    }
}
