/*
 * Builds UserAccount queries that, when applyViewFilter is true, add the current AccountFilter
 * restrictions to the where clause on each prepare, before the normal prepare runs.
 * UserAccountDao.queryBuilder and UserAccountStatementExecutor both use it, so filtered and
 * unfiltered DAOs share one path.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.AccountFilter;

import java.sql.SQLException;
import java.util.Set;

/**
 * Query builder that adds the account view filter when the query is prepared.
 */
public class UserAccountQueryBuilder extends QueryBuilder<UserAccount, String> {

	protected boolean applyViewFilter = false;

	public UserAccountQueryBuilder(DatabaseType databaseType,
			TableInfo<UserAccount, String> tableInfo,
			Dao<UserAccount, String> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.applyViewFilter = applyViewFilter;
	}

	@Override
	public PreparedQuery<UserAccount> prepare() throws SQLException {
		if (applyViewFilter) {
			AccountFilter filter = AccountFilter.getInstance();
			// With no AccountFilter instance, the query is prepared unfiltered.
			if (filter != null) {
				Set<String> excludeIds = filter.getExcludedIds();
				// Only touches the where clause if there are ids to exclude or a business/personal
				// category is hidden.
				if (excludeIds.size() > 0 || !filter.showBusiness() || !filter.showPersonal()) {
					// an existing where clause takes part in the final AND
					int count = (where == null ? 0 : 1);
					where = (where == null ? where() : where);
					if (excludeIds.size() > 0) {
						where.notIn("id", excludeIds);
						count++;
					}
					if (!filter.showBusiness()) {
						where.ne("system_label", "business");
						count++;
					}
					if (!filter.showPersonal()) {
						where.ne("system_label", "personal");
						count++;
					}
					// and(count) joins the last count clauses. Example: an existing where plus
					// excluded ids plus hidden business gives 3, which is and(3). A single new
					// clause on an empty where gives 1 and needs no join.
					if (count > 1) {
						where.and(count);
					}
				}
			}
		}
		return super.prepare();
	}

}
