package com.branevex.utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Array;

/**
 * Loads a JSON array of model objects (a bundled master data file) into its table.
 */
public final class JsonDataImporter {

    private JsonDataImporter() {
    }

    /**
     * Creates or updates each object of the file's array through dao; gives how many were
     * written (0 when the file is missing or unreadable).
     */
    @SuppressWarnings("unchecked")
    public static <T> int importJson(String tag, Dao<T, ?> dao, Context context, String fileName, Class<T> clazz) {
        Class<T[]> arrayClass = (Class<T[]>) Array.newInstance(clazz, 0).getClass();
        T[] items = JsonFileLoader.load(new IconFileManager(context), fileName, arrayClass);
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (T item : items) {
            try {
                dao.createOrUpdate(item);
                count++;
            } catch (Exception e) {
                Log.e(tag, "error importing from " + fileName, e);
            }
        }
        Log.i(tag, "imported " + count + " rows from " + fileName);
        return count;
    }
}
