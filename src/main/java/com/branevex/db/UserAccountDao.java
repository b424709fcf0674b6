/*
 * Reads and writes UserAccount rows, keyed by a String id, on top of BraneVexDaoImpl. Every create
 * path first passes the entity through hideIfNeeded, which may flag it hidden according to
 * AppConfig. Queries start from the overridden queryBuilder, which returns a
 * UserAccountQueryBuilder so the account view filter is added when the query is prepared. The
 * constructors that take applyFilters also install a UserAccountStatementExecutor, so whole-table
 * reads get the same filter. The update helpers set synced to false on every row they change.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UserAccountDao extends BraneVexDaoImpl<UserAccount, String> {

    /**
     * Stays null unless something else in the package assigns it, and it is handed to each
     * statementExecutor.query call below.
     */
    ObjectCache objectCache = null;
    public UserAccountDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserAccount.class);
    }

    public UserAccountDao(ConnectionSource connectionSource, DatabaseTableConfig<UserAccount> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Calls initializeStatementExecutor after super so the filtering executor replaces the base
     * one; the two constructors without applyFilters skip this and keep the base executor.
     */
    public UserAccountDao(ConnectionSource paramConnectionSource,
                          DatabaseTableConfig<UserAccount> tableConfig, boolean applyFilters) throws SQLException {
        super(paramConnectionSource, tableConfig, applyFilters);
        initializeStatementExecutor();
    }

    /**
     * Same as the constructor above, but it builds the table from the UserAccount class instead of
     * a supplied table config.
     */
    public UserAccountDao(ConnectionSource connectionSource, boolean applyFilters) throws
            SQLException {
        super(connectionSource, UserAccount.class, applyFilters);
        initializeStatementExecutor();
    }

    @Override
    public int create(UserAccount data) {
        // The create overrides run hideIfNeeded before delegating, so any hide flags it sets are
        // stored with the new row.
        data = hideIfNeeded(data);
        return super.create(data);
    }

    @Override
    public UserAccount createIfNotExists(UserAccount data) {
        data = hideIfNeeded(data);
        return super.createIfNotExists(data);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(UserAccount data) {
        data = hideIfNeeded(data);
        return super.createOrUpdate(data);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(UserAccount data, boolean hideAccount) {
        data = hideIfNeeded(data);
        // The hideAccount flag goes to super unchanged; hideIfNeeded does not read it.
        return super.createOrUpdate(data, hideAccount);
    }

    /**
     * Matches bank_name exactly; the builder comes from queryBuilder(), so the view filter is
     * added during prepare.
     */
    public List<UserAccount> getAccountsForBank(String bankName) throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        Where where = queryBuilder.where();
        where.eq("bank_name", bankName);
        queryBuilder.prepare();
        List<UserAccount> bankAccounts = statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
        return bankAccounts;
    }

    /**
     * Counts rows whose type is exactly "bank".
     */
    public long getBankAccountCount() throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        Where where = queryBuilder.where();
        where.eq("type", "bank");
        return queryBuilder.countOf();
    }

    /**
     * Selects only bank_id with DISTINCT, so the result holds one entity per distinct non-null
     * bank_id, with bank_id filled from the query.
     */
    public List<UserAccount> getBankIds() throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        queryBuilder.selectColumns("bank_id");
        queryBuilder.distinct();
        Where where = queryBuilder.where();
        where.isNotNull("bank_id");
        return query(queryBuilder.prepare());
    }

    public List<UserAccount> getHiddenUserAccounts() throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        // The chained or() calls combine the three flags, so a row matches if any one of hide,
        // account_inactive or hide_account_txns is true.
        Where where = queryBuilder.where();
        where.eq("hide", true);
        where.or().eq("account_inactive", true);
        where.or().eq("hide_account_txns", true);
        return query(queryBuilder.prepare());
    }

    /**
     * Returns the children of accountId, meaning rows whose parent_account_id equals it.
     */
    public List<UserAccount> getLinkedAccounts(String accountId) throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        Where where = queryBuilder.where();
        where.eq("parent_account_id", accountId);
        queryBuilder.prepare();
        List<UserAccount> linkedAccounts = statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
        return linkedAccounts;
    }

    /**
     * Keeps rows of type "user" whose deleted flag is false.
     */
    public List<UserAccount> getSplitTypeUserAccounts() throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        Where where = queryBuilder.where();
        where.eq("type", "user");
        where.and().eq("deleted", false);
        queryBuilder.prepare();
        List<UserAccount> accounts = statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
        return accounts;
    }

    public List<UserAccount> getUnlinkedDebitCards(String bankId) throws SQLException {
        QueryBuilder<UserAccount, String> queryBuilder = queryBuilder();
        // The where.eq and where.isNull arguments are evaluated first, and the enclosing and/or
        // calls then combine them, giving bank_id = ? AND type = 'debit-card' AND
        // (parent_account_id IS NULL OR parent_account_id = '').
        Where where = queryBuilder.where();
        where.and(
                where.eq("bank_id", bankId),
                where.eq("type", "debit-card"),
                where.or(
                        where.isNull("parent_account_id"),
                        where.eq("parent_account_id", "")
                )
        );
        queryBuilder.prepare();
        List<UserAccount> debitCards = statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
        return debitCards;
    }

    /**
     * Hides an account only when hiding is enabled, a hidden bank id is configured, the type is
     * neither cash nor user (ignoring case), and the account's bank id is empty or differs from
     * that configured id. Example: with the configured id "B1", a "credit-card" with bank id "B2"
     * gets hide and hide_account_txns set and AccountFilter is notified, while one with bank id
     * "B1", or any "cash" account, comes back unchanged. The same object is changed and returned.
     * data is only read once the two config checks pass.
     */
    public UserAccount hideIfNeeded(UserAccount data) {
        if (AppConfig.hideEnabled && StringUtils.isNotEmpty(AppConfig.hiddenBankId) &&
                !"cash".equalsIgnoreCase(data.getType()) &&
                !"user".equalsIgnoreCase(data.getType()) &&
                (StringUtils.isEmpty(data.getBankId()) || !AppConfig.hiddenBankId.equals(data.getBankId()))) {
            data.setHideAccountTxns(true);
            data.setHide(true);
            AccountFilter.onAccountHidden();
        }
        return data;
    }

    public void initializeStatementExecutor() throws SQLException {
        // super.initialize() sets databaseType, tableInfo and statementExecutor, and the
        // replacement below needs them.
        super.initialize();
        // i should update the statementExecutor that we have created
        if (statementExecutor != null) {
            // Replaced only if the base created an executor, and it gets the DAO's own
            // applyViewFilter so whole-table reads filter as the query builder does.
            statementExecutor = new UserAccountStatementExecutor(databaseType, tableInfo, this, applyViewFilter);
        }
    }

    /**
     * There is no where clause, so every row is relabelled "personal" and marked unsynced; it
     * returns the number of rows changed.
     */
    public int markAllAccountsPersonal() throws SQLException {
        UpdateBuilder<UserAccount, String> updateBuilder = updateBuilder();
        updateBuilder.updateColumnValue("system_label", "personal".toLowerCase());
        updateBuilder.updateColumnValue("synced", false);
        return updateBuilder.update();
    }

    /**
     * Leaves the label alone and only marks rows labelled "business" as unsynced.
     */
    public int markBusinessAccountsForSync() throws SQLException {
        UpdateBuilder<UserAccount, String> updateBuilder = updateBuilder();
        updateBuilder.where().eq("system_label", "business");
        updateBuilder.updateColumnValue("synced", false);
        return updateBuilder.update();
    }

    /**
     * Deletes the old account and moves its linked accounts to the new one.
     * @param oldUserId
     * @param newUserId
     */
    public void mergeAccounts(String oldUserId, String newUserId) {
        // Each step has its own try. A failed delete stops the merge before the re-parenting, and
        // a SQLException from either step reaches the caller wrapped in a RuntimeException.
        try {
            deleteById(oldUserId);
        } catch (SQLException deleteSql) {
            throw new RuntimeException(deleteSql);
        }

        try {
            // Children that pointed at oldUserId are repointed at newUserId and marked unsynced.
            UpdateBuilder<UserAccount, String> updateBuilder = updateBuilder();
            Where where = updateBuilder.where();
            where.eq("parent_account_id", oldUserId);
            updateBuilder.updateColumnValue("parent_account_id", newUserId);
            updateBuilder.updateColumnValue("synced", false);
            updateBuilder.update();
        } catch (SQLException sql) {
            throw new RuntimeException(sql);
        }
    }

    @Override
    public QueryBuilder<UserAccount, String> queryBuilder() {
        checkForInitialized();
        return new UserAccountQueryBuilder(databaseType, tableInfo, this, applyViewFilter);
    }

    @Override
    public UserAccount queryForId(String paramID) {
        return super.queryForId(paramID);
    }

    /**
     * First renames the row's id, and also name and bank_name when newName is non-empty, and marks
     * the row unsynced. If that update throws and mergeIfFails is true, the old row is deleted
     * instead of renamed; otherwise the SQLException is rethrown before any children are touched.
     */
    public void updateAccountId(String oldUserId, String newUserId, String newName, boolean mergeIfFails) throws SQLException {
        try {
            UpdateBuilder<UserAccount, String> ufb = updateBuilder();
            Where where = ufb.where();
            where.eq("id", oldUserId);
            if (StringUtils.isNotEmpty(newName)) {
                ufb.updateColumnValue("name", newName);
                ufb.updateColumnValue("bank_name", newName);
            }
            ufb.updateColumnValue("id", newUserId);
            ufb.updateColumnValue("synced", false);
            ufb.update();
        } catch (SQLException sql) {
            if (mergeIfFails) {
                deleteById(oldUserId);
            } else {
                throw sql;
            }
        }

        // Runs after both a successful rename and a delete-on-failure, so children follow
        // newUserId either way.
        UpdateBuilder<UserAccount, String> updateBuilder = updateBuilder();
        Where where = updateBuilder.where();
        where.eq("parent_account_id", oldUserId);
        updateBuilder.updateColumnValue("parent_account_id", newUserId);
        updateBuilder.updateColumnValue("synced", false);
        updateBuilder.update();
    }

    /**
     * All updates run inside one callBatchTasks call; a null or empty list only logs a warning.
     */
    public void updateAccounts(final List<UserAccount> accounts) {
        if (accounts != null && accounts.size() > 0) {
            callBatchTasks(new Callable< Object > () {
                public Object call () {
                    for (UserAccount account : accounts) {
                        update(account);
                    }
                    return null;
                }
            });
        } else {
            Log.w("dao", "UserAccount is null or empty, nothing to update.");
        }
    }
}
