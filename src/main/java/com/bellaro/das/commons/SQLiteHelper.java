/*
 * Creates das.db with a single Record table through SQLiteOpenHelper and hands out one shared
 * helper instance.
 */
package com.bellaro.das.commons;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; it keeps the context from that call.
     */
    private static SQLiteHelper mInstance;

    public static final int DB_VERSION = 1;
    private static final String DB_NAME = "das.db";

    private static final String SQL_CREATE_Record = "create table Record " +
            "(Id integer primary key autoincrement," +
            "OrderNo text," +
            "Barcode text," +
            "Qty integer,"+
            "CreateDate text," +
            "Operator text)";

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized SQLiteHelper getInstance(Context context)
    {
        if (mInstance == null)
            mInstance = new SQLiteHelper(context);

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_Record);

        // A fresh database runs the same upgrade steps from version 1; with DB_VERSION at 1 the
        // loop runs zero times.
        onUpgrade(db, 1, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass would apply the step from version i to i+1, so an upgrade from 1 to 3 runs i =
        // 1 and 2.
        for (int i = oldVersion; i < newVersion ; i++) {

        }
    }
}
