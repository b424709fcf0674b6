package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableInfo;
import com.branevex.config.Constants;
import com.branevex.filter.AccountFilter;

import java.sql.SQLException;
import java.util.Set;

/**
 * Query builder for transaction rows that adds the account view filter when the query is
 * prepared: rows of excluded accounts and of hidden labels are left out, the same conditions
 * UserTransactionDao appends to its raw SQL.
 */
public class UserTransactionQueryBuilder<T, ID> extends QueryBuilder<T, ID> {

    protected boolean applyViewFilter = false;

    /**
     * The filter is added once, however often prepare() is called on this builder.
     */
    private boolean filterAdded = false;

    public UserTransactionQueryBuilder(DatabaseType databaseType, TableInfo<T, ID> tableInfo,
                                       Dao<T, ID> dao, boolean applyViewFilter) {
        super(databaseType, tableInfo, dao);
        this.applyViewFilter = applyViewFilter;
    }

    @Override
    public PreparedQuery<T> prepare() throws SQLException {
        if (applyViewFilter && !filterAdded) {
            AccountFilter filter = AccountFilter.getInstance();
            if (filter != null) {
                Set<String> excludeIds = filter.getExcludedIds();
                if (excludeIds.size() > 0 || !filter.showBusiness() || !filter.showPersonal()) {
                    // an existing where clause takes part in the final AND
                    int count = (where == null ? 0 : 1);
                    Where<T, ID> w = (where == null ? where() : where);
                    if (excludeIds.size() > 0) {
                        if (Constants.FILTER_VIEW_AGAINST_A_SYSTEM_REPORT) {
                            w.notIn("account_id", excludeIds);
                        } else {
                            // NOT IN is null for a null account_id; such rows are kept
                            w.isNull("account_id");
                            w.notIn("account_id", excludeIds);
                            w.or(2);
                        }
                        count++;
                    } else if (Constants.FILTER_VIEW_AGAINST_A_SYSTEM_REPORT) {
                        w.isNotNull("account_id");
                        count++;
                    }
                    if (!filter.showBusiness()) {
                        w.ne("system_label", "business");
                        count++;
                    }
                    if (!filter.showPersonal()) {
                        w.ne("system_label", "personal");
                        count++;
                    }
                    if (count > 1) {
                        w.and(count);
                    }
                    filterAdded = true;
                }
            }
        }
        return super.prepare();
    }
}
