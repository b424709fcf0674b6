package com.branevex.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's SMS store for the tests (authority "sms"): the rows a test inserts, newest first.
 */
public class InboxProvider extends ContentProvider {

    static final List<Object[]> rows = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> list;
        synchronized (rows) {
            list = new ArrayList<Object[]>(rows);
        }
        Collections.sort(list, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[3], (Long) a[3]);
            }
        });
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "body", "date", "type"});
        for (Object[] row : list) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (rows) {
            rows.add(new Object[]{(long) rows.size() + 1, values.getAsString("address"), values.getAsString("body"),
                    values.getAsLong("date"), 1});
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
