/*
 * Queries user notifications that still need the user: type above 0, neither acted on nor
 * dismissed, and optionally limited to a txn_date range. One method returns them newest first, the
 * other counts the same rows using matching where clauses.
 */
package com.branevex.db;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserNotification;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class UserNotificationDao extends BraneVexDaoImpl<UserNotification, Integer> {
	public UserNotificationDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserNotification.class);
    }

    public UserNotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<UserNotification> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public List<UserNotification> getNotificationsPendingUserInput(Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserNotification, Integer> queryBuilder = queryBuilder();
        Where<UserNotification, Integer> where = queryBuilder.where();

        where.gt("type", 0);
        // and() joins the type clause to the date clause that follows, so it is added only when a
        // date clause will be.
        if(startDate != null || endDate != null) {
            where.and();
        }
        // Example: a start date alone gives type > 0 AND txn_date >= start; with both dates null
        // the date clause is skipped, leaving type > 0 AND user_acted = false AND user_dismissed =
        // false.
        if(startDate != null && endDate != null) {
            where.between("txn_date", startDate, endDate);
        } else if(startDate != null) {
            where.ge("txn_date", startDate);
        } else if(endDate != null) {
            where.le("txn_date", endDate);
        }
        where.and().eq("user_acted", false);
        where.and().eq("user_dismissed", false);

        queryBuilder.orderBy("txn_date", false);

        PreparedQuery<UserNotification> query = queryBuilder.prepare();
        
        return this.query(query);
    }
    
    public long getActiveNotificationsCount(Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserNotification, Integer> queryBuilder = queryBuilder();
        // Switches the select to COUNT(*) so countOf can read a single number; these where clauses
        // must stay in step with getNotificationsPendingUserInput.
        queryBuilder.setCountOf(true);
        Where<UserNotification, Integer> where = queryBuilder.where();

        where.gt("type", 0);
        if(startDate != null || endDate != null) {
            where.and();
        }
        if(startDate != null && endDate != null) {
            where.between("txn_date", startDate, endDate);
        } else if(startDate != null) {
            where.ge("txn_date", startDate);
        } else if(endDate != null) {
            where.le("txn_date", endDate);
        }
        where.and().eq("user_acted", false);
        where.and().eq("user_dismissed", false);

        queryBuilder.orderBy("txn_date", false);

        PreparedQuery<UserNotification> query = queryBuilder.prepare();

        return countOf(query);
    }
    
}
