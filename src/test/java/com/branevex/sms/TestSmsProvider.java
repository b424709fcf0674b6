package com.branevex.sms;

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
 * The phone's SMS store for the tests (authority "sms"): rows the test inserts, read back newest
 * first; content://sms/inbox gives the received ones (type 1).
 */
public class TestSmsProvider extends ContentProvider {

    static final List<Object[]> rows = new ArrayList<Object[]>();
    private static final String[] COLUMNS = {"_id", "address", "body", "date", "type"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> list = new ArrayList<Object[]>();
        boolean inboxOnly = uri.getPath() != null && uri.getPath().startsWith("/inbox");
        synchronized (rows) {
            for (Object[] row : rows) {
                if (!inboxOnly || ((Integer) row[4]) == 1) {
                    list.add(row);
                }
            }
        }
        Collections.sort(list, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[3], (Long) a[3]);
            }
        });
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : list) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (rows) {
            long id = rows.size() + 1;
            int type = values.containsKey("type") ? values.getAsInteger("type") : 1;
            rows.add(new Object[]{id, values.getAsString("address"), values.getAsString("body"),
                    values.getAsLong("date"), type});
            return Uri.withAppendedPath(uri, String.valueOf(id));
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
