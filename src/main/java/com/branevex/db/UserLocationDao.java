/*
 * Reads and prunes UserLocation rows. It deletes rows dated before a threshold, finds a row near a
 * given date, fetches the newest row, and returns the earliest value of a column through raw SQL.
 * Date text from the raw query is parsed with the inherited dateFormat.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserLocation;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class UserLocationDao extends BraneVexDaoImpl<UserLocation, Integer> {
	ObjectCache objectCache = null;

    public UserLocationDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserLocation.class);
    }

    public UserLocationDao(ConnectionSource connectionSource, DatabaseTableConfig<UserLocation> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public int deleteOldSyncedLocationData(Date thresholdDate) throws SQLException {
        int count = 0;
        // A null threshold deletes nothing and returns 0; otherwise every row with a date earlier
        // than thresholdDate is deleted.
        if(thresholdDate != null) {
            DeleteBuilder<UserLocation, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.where().lt("date", thresholdDate);
            count = deleteBuilder.delete();
        }
        return count;
    }

    /***************************************************************************************************************
     * Finds a UserLocation from the local table dated within an offset of 30 before or after the given date
     * @param date the date to match
     * @return the first matching UserLocation, or null if there was no such object
     */
    public UserLocation getBestMatchLocation(Date date) throws SQLException {
        QueryBuilder<UserLocation, Integer> qb = queryBuilder();
        // The window runs from date shifted by -30 to date shifted by +30 through
        // DateUtils.addDays, and SQL BETWEEN includes both ends.
        qb.where().between("date", DateUtils.addDays(date, -30), DateUtils.addDays(date, 30));
        qb.prepare();
        // No order is set, so when several rows fall in the window the one returned is whichever
        // the database lists first; the objectCache field, left null, is passed through.
        List<UserLocation> ulds = statementExecutor.query(connectionSource, qb.prepare(), objectCache);
        if (ulds.size() > 0) {
            return ulds.get(0);
        }
        return null;

    }
    
    public UserLocation getLatestLocation() throws SQLException {
    	QueryBuilder<UserLocation, Integer> qb = queryBuilder();
    	// Descending date order puts the newest row first; queryForFirst returns null on an empty
    	// table.
    	qb.orderBy("date", false);
    	return queryForFirst(qb.prepare());
    }
    
    /**
	 * Utility query for finding the min for a column.
	 */
	public Date getMin(String column) throws SQLException {
		GenericRawResults<String[]> results = null;
		try {
			// column is put into the SQL text as given, so it must be a real column name of
			// user_location.
			results = queryRaw("select min(" + column + ") from user_location");
			String[] minStrA = results.getFirstResult();
			String minStr = minStrA[0];
			if (minStr != null) {
				try {
					// A null minimum, from an empty table or all-null values, returns null; so
					// does text that dateFormat cannot parse, which is logged instead of thrown.
					return dateFormat.parse(minStr);
				} catch (ParseException pe) {
					Log.e("dao", "error parsing date field", pe);
				}
			}
			return null;
		} finally {
			if (results != null) {
				// Closing in finally releases the raw results even when the query or parsing
				// fails.
				results.close();
			}
		}
	}
}
