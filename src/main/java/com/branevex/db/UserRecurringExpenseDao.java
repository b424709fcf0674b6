/*
 * One constructor reads its table settings from the UserRecurringExpense class, the other takes an
 * explicit DatabaseTableConfig, and both pass straight to the superclass.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserRecurringExpense;

import java.sql.SQLException;

/**
 * DAO for UserRecurringExpense rows keyed by Integer. All behaviour comes from BraneVexDaoImpl.
 */
public class UserRecurringExpenseDao extends BraneVexDaoImpl<UserRecurringExpense, Integer> {
	ObjectCache objectCache = null;

    public UserRecurringExpenseDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserRecurringExpense.class);
    }

    public UserRecurringExpenseDao(ConnectionSource connectionSource, DatabaseTableConfig<UserRecurringExpense> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    
}
