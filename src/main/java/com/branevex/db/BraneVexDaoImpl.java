package com.branevex.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base DAO of the app. Next to the ORM's DAO it carries the account view filter flag, the
 * format the ORM stores dates in under SQLite (for parsing the text of raw max/min queries) and
 * the sync bookkeeping: an update or createOrUpdate by the app marks the row unsynced so the
 * next sync sends it, while the two-argument forms called with false (the sync itself, right
 * after setSynced(true)) leave the row's synced flag as set.
 *
 * The write, id lookup and raw-SQL methods declare no SQLException because much of the app
 * calls them where no checked exception can be thrown (Callable.call() bodies without a throws
 * clause, overrides). A failure still propagates as the original SQLException.
 */
public class BraneVexDaoImpl<T, ID> extends BaseDaoImpl<T, ID> {

    protected boolean applyViewFilter = false;

    /**
     * The ORM persists java.util.Date fields as text in this format under SQLite.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");

    public BraneVexDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BraneVexDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public BraneVexDaoImpl(ConnectionSource connectionSource, Class<T> dataClass, boolean applyViewFilter)
            throws SQLException {
        super(connectionSource, dataClass);
        this.applyViewFilter = applyViewFilter;
    }

    public BraneVexDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig,
                           boolean applyViewFilter) throws SQLException {
        super(connectionSource, tableConfig);
        this.applyViewFilter = applyViewFilter;
    }

    /**
     * False for master data that only ever comes down from the server; updates of such rows are
     * never marked for upload.
     */
    public boolean isSyncSupported() {
        return true;
    }

    @Override
    public int create(T data) {
        try {
            return super.create(data);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public T createIfNotExists(T data) {
        try {
            return super.createIfNotExists(data);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(T data) {
        return createOrUpdate(data, true);
    }

    /**
     * @param markUnsynced false leaves the row's synced flag as the caller set it
     */
    public CreateOrUpdateStatus createOrUpdate(T data, boolean markUnsynced) {
        if (markUnsynced) {
            markUnsynced(data);
        }
        try {
            // the ORM's createOrUpdate updates through update(data), which marks the row unsynced
            ID id = data != null ? extractId(data) : null;
            if (!markUnsynced && id != null && idExists(id)) {
                return new CreateOrUpdateStatus(false, true, update(data, false));
            }
            return super.createOrUpdate(data);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public int update(T data) {
        return update(data, true);
    }

    /**
     * @param markUnsynced false leaves the row's synced flag as the caller set it
     */
    public int update(T data, boolean markUnsynced) {
        if (markUnsynced) {
            markUnsynced(data);
        }
        try {
            return super.update(data);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public int delete(T data) {
        try {
            return super.delete(data);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public T queryForId(ID id) {
        try {
            return super.queryForId(id);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public List<T> queryForAll() {
        try {
            return super.queryForAll();
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The rows whose ids are in the list, in no particular order; an empty list gives no rows.
     */
    public List<T> queryForIdIn(List<ID> ids) throws SQLException {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<T>();
        }
        QueryBuilder<T, ID> qb = queryBuilder();
        qb.where().in(tableInfo.getIdField().getColumnName(), ids);
        return query(qb.prepare());
    }

    @Override
    public int executeRaw(String statement, String... arguments) {
        try {
            return super.executeRaw(statement, arguments);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public GenericRawResults<String[]> queryRaw(String query, String... arguments) {
        try {
            return super.queryRaw(query, arguments);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public <CT> CT callBatchTasks(Callable<CT> callable) {
        try {
            return super.callBatchTasks(callable);
        } catch (SQLException e) {
            throw BraneVexDaoImpl.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Clears the synced flag of models that have one, for DAOs whose rows are uploaded.
     */
    private void markUnsynced(T data) {
        if (data == null || !isSyncSupported()) {
            return;
        }
        try {
            Method setSynced = data.getClass().getMethod("setSynced", boolean.class);
            setSynced.invoke(data, false);
        } catch (NoSuchMethodException e) {
            // the model keeps no sync state
        } catch (Exception e) {
            throw new IllegalStateException("could not mark " + data.getClass().getSimpleName() + " unsynced", e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it, so callers see the original exception.
     */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> E sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }
}
