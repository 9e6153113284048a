/*
 * Stands in for LitePal 1.x's org.litepal.LitePal (not served by Maven Central): initialize(Context) and the
 * shared database. One SQLite file; each model's table is made on first use from its fields (see DataSupport).
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class LitePal {

    private static final String DB_NAME = "litepal.db";
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sTables = new HashSet<>();

    /** Call from Application.onCreate; a new call (a new process or test) starts over with that context. */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sTables.clear();
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /** Creates the table of a model the first time it is used. */
    public static synchronized void ensureTable(String table, String createSql) {
        if (sTables.add(table)) {
            getDatabase().execSQL(createSql);
        }
    }
}
