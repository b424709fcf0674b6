/*
 * Data access for UserFeedback rows keyed by Integer, with no methods of its own. One constructor
 * takes its table settings from the UserFeedback class, the other uses an explicit
 * DatabaseTableConfig.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserFeedback;

import java.sql.SQLException;

public class UserFeedbackDao extends BraneVexDaoImpl<UserFeedback, Integer> {
	ObjectCache objectCache = null;

	public UserFeedbackDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserFeedback.class);
    }

    public UserFeedbackDao(ConnectionSource connectionSource, DatabaseTableConfig<UserFeedback> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
