/*
 * Looks up Category rows, keyed by Integer, by bucket name or by category id, and finds the latest
 * date in a chosen column of the category table. Each lookup builds an ORMLite query with a single
 * equality filter and runs it on the connection source given to the constructor.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Category;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CategoryDao extends BraneVexDaoImpl<Category, Integer> {

    public CategoryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Category.class);
    }

    public CategoryDao(ConnectionSource connectionSource, DatabaseTableConfig<Category> config) throws SQLException {
        super(connectionSource, config);
    }

    ObjectCache objectCache = null;

    /**
     * Returns every category whose bucket_name equals the argument exactly; the list is empty when
     * none match.
     */
    public List<Category> getCategoriesByBucketName(String bucketName) throws SQLException {
        QueryBuilder<Category, Integer> qb = queryBuilder();
        Where<Category, Integer> where = qb.where();
        where.eq("bucket_name", bucketName);
        return query(qb.prepare());
    }

    /**
     * Filters on the categoryId column rather than on the Integer key, and returns the first
     * matching row or null when none matches.
     */
    public Category getCategoryById(String categoryId) throws SQLException {
        QueryBuilder<Category, Integer> qb = queryBuilder();
        Where<Category, Integer> where = qb.where();
        where.eq("categoryId", categoryId);
        return queryForFirst(qb.prepare());
    }

    /**
     * Returns the max of the named column parsed as a date with the inherited dateFormat, or null
     * when the table is empty or the text does not parse; the parse error is logged, not thrown.
     */
    public Date getMax(String column) throws SQLException {
        String s = "select max(" + column + ") from category";
        GenericRawResults<String[]> rawdata = null;
        try {
            rawdata = queryRaw(s);
            String[] columns = rawdata.getFirstResult();
            String val = columns[0];
            if(val != null) {
                try {
                    return dateFormat.parse(val);
                } catch (ParseException e) {
                    Log.e("dao", "error parsing date field", e);
                }
            }

        }
        finally {
            // Closing in finally releases the raw result cursor even when a successful parse
            // returns early.
            if (rawdata != null) {
                rawdata.close();
            }
        }
        return null;

    }

}
