package com.branevex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * The app's base open helper: the ORM's SQLite open helper, with its table configs read from a
 * raw resource. DataHelper extends it; BraneVexHelperManager hands out the shared instance.
 */
public abstract class BraneVexSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public BraneVexSqliteOpenHelper(Context context, String databaseName, CursorFactory factory,
                                    int databaseVersion, int configFileId) {
        super(context, databaseName, factory, databaseVersion, configFileId);
    }
}
