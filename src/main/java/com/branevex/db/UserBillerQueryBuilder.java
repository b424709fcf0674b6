/*
 * Query builder for user billers that, when built with applyViewFilter, adds an exclusion of the
 * AccountFilter's hidden ids to the where clause just before the statement is prepared. With the
 * flag off, no filter instance, or an empty hidden set, it behaves as a plain QueryBuilder.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableInfo;
import com.branevex.filter.AccountFilter;
import com.branevex.db.model.UserBiller;

import java.sql.SQLException;
import java.util.Set;

public class UserBillerQueryBuilder extends QueryBuilder<UserBiller, Integer> {
    protected boolean applyViewFilter = false;

    public UserBillerQueryBuilder(DatabaseType databaseType, TableInfo<UserBiller, Integer> tableInfo,
                                    Dao<UserBiller, Integer> dao, boolean applyViewFilter) {
        super(databaseType, tableInfo, dao);
        this.applyViewFilter = applyViewFilter;
    }

    @Override
    public PreparedQuery<UserBiller> prepare() throws SQLException {
        if(applyViewFilter) {
            AccountFilter filter = AccountFilter.getInstance();
            if(filter != null) {
                Set<String> hiddenUserBillers = filter.getHiddenUserBillerIds();
                if (hiddenUserBillers.size() > 0) {
                    int whereCount = 0;
                    // whereCount records whether the caller already added a clause, so the new
                    // condition can be joined to it.
                    if (where == null) {
                        whereCount = 0;
                    } else {
                        whereCount = 1;
                    }
                    // Reuses the caller's where or starts a new one, and stores it back so
                    // super.prepare() sees the added condition.
                    Where where = this.where == null ? where() : this.where;
                    this.where = where;

                    if (hiddenUserBillers.size() > 0) {
                        where.notIn("id", hiddenUserBillers);
                        whereCount += 1;
                    }
                    // Example: the caller set biller_id = x, so whereCount is 1 + 1 = 2 and and(2)
                    // joins it with id NOT IN hidden; with no prior clause the count is 1 and the
                    // NOT IN stands alone.
                    if (whereCount > 1) {
                        where.and(whereCount);
                    }
                }
            }
        }

        return super.prepare();
    }
}
