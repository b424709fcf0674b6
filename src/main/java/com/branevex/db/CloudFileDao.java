/*
 * Deletes CloudFile rows, keyed by String, that share an origin id; all other access comes from
 * its base DAO.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.CloudFile;

import java.sql.SQLException;

public class CloudFileDao  extends BraneVexDaoImpl<CloudFile, String> {

    public CloudFileDao(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, CloudFile.class);
    }

    public CloudFileDao(ConnectionSource connectionSource, DatabaseTableConfig<CloudFile> config)
            throws SQLException {
        super(connectionSource, config);
    }

    ObjectCache objectCache = null;

    /**
     * Builds one DELETE whose where clause applies LIKE to origin_id, so every row matching the
     * pattern is removed in a single statement; with no % or _ in the argument, only rows equal to
     * it are matched.
     */
    public void deleteByOriginId(String originId) throws SQLException {
        DeleteBuilder<CloudFile, String> db = this.deleteBuilder();
        Where<CloudFile, String> w = db.where();
        w.like("origin_id", originId);
        this.delete(db.prepare());
    }

}
