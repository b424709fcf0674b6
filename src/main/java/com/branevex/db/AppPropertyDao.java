package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.AppProperty;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DAO for the app properties: settings the server sends as key/value text.
 */
public class AppPropertyDao extends BraneVexDaoImpl<AppProperty, String> {

    private static final String TAG = "AppPropertyDao";

    public AppPropertyDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AppProperty.class);
    }

    public AppPropertyDao(ConnectionSource connectionSource, DatabaseTableConfig<AppProperty> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * The value stored under the key, or null when there is none.
     */
    public String getString(String key) {
        AppProperty property = queryForId(key);
        return property != null ? property.getValue() : null;
    }

    /**
     * "true" (any case) is true; a missing property gives defaultValue.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * Date values are written "yyyy-MM-dd HH:mm:ss"; a missing or unreadable value gives null.
     */
    public Date getDate(String key) {
        String value = getString(key);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.trim());
        } catch (ParseException e) {
            Log.e(TAG, "bad date in property " + key + ": " + value);
            return null;
        }
    }

    /**
     * Settings from the server; never uploaded.
     */
    @Override
    public boolean isSyncSupported() {
        return false;
    }
}
